/*
 * Forwards upstream values but skips any whose transform key areEquivalent finds equal to the key
 * of the last forwarded value. The first value always passes.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DistinctFlow<T, K>(
    private val upstream: Flow<T>,
    private val transform: (T) -> K,
    private val areEquivalent: (K, K) -> Boolean
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        // NullSentinel means no key has been seen yet
        var previous: Any? = NullSentinel
        upstream.collect { value ->
            val current = transform.invoke(value)
            // Compares against the last emitted key, not the last seen one. For example, keys 1,
            // 1, 2 emit the first and third values.
            if (previous !== NullSentinel && areEquivalent(previous as K, current)) return@collect
            previous = current
            collector.emit(value)
        }
    }

    private object NullSentinel
}
