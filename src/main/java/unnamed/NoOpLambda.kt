/*
 * A single shared function that ignores its argument and always returns null.
 */
package unnamed

object NoOpLambda : (Any?) -> Nothing? {
            override fun invoke(item: Any?): Nothing? = null
        }
