/*
 * Wraps a flow so that a handler runs after it ends. On failure the handler receives the upstream
 * exception, which is then rethrown. On normal completion it receives null and may emit to the
 * real collector.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

class CatchFlow<T>(private val flow: Flow<T>, private val action: suspend FlowCollector<T>.(cause: Throwable?) -> Unit) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        try {
            flow.collect(collector)
        } catch (throwable: Throwable) {
            // The handler gets a ThrowingFlowCollector that carries the error instead of the
            // downstream collector.
            catchSuspend(ThrowingFlowCollector(throwable), action, throwable)
            throw throwable
        }
        val safeCollector = SafeFlowCollector(collector, coroutineContext)
        try {
            safeCollector.action(null)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
