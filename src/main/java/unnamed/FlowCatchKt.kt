/*
 * catchFlow builds a CatchFlow, whose collect calls catchSuspend to run the handler. When the
 * handler throws a different exception, catchImpl attaches the upstream one to it as suppressed.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend fun <T> catchSuspend(emitCatch: FlowCollector<T>, catchBlock: suspend FlowCollector<T>.(cause: Throwable?) -> Unit, upstreamException: Throwable?) = catchImpl(emitCatch, catchBlock, upstreamException)

fun throwIfFailure(emitCatch: FlowCollector<*>) {
    // Throws the stored error only for a ThrowingFlowCollector; any other collector passes
    // through.
    if (emitCatch is ThrowingFlowCollector) throw emitCatch.error
}

// 执行回调；回调自身抛出异常时，把原异常作为 suppressed 附加上去
private suspend fun <T> catchImpl(emitCatch: FlowCollector<T>, catchBlock: suspend FlowCollector<T>.(Throwable?) -> Unit, e: Throwable?) {
    try {
        emitCatch.catchBlock(e)
    } catch (s: Throwable) {
        // The identity check is needed because a Throwable cannot suppress itself; addSuppressed
        // throws IllegalArgumentException in that case.
        if (e != null && e !== s) s.addSuppressed(e)
        throw s
    }
}

fun <T> Flow<T>.catchFlow(action: suspend FlowCollector<T>.(Throwable?) -> Unit): Flow<T> = CatchFlow(this, action)
