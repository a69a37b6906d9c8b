/*
 * A flow operator that runs block for each upstream value, with the downstream collector as
 * receiver. A newer value cancels the block still running for an older one, and ProduceCollector
 * does this switching. Collection happens inside coroutineScope, so every launched block is a
 * child and collection returns only after the last one finishes.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref.ObjectRef

internal class ProducerFlow<T>(
    @JvmField val block: suspend FlowCollector<T>.(T) -> Unit,
    upstream: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : je0<T, T>(upstream, context, capacity, onBufferOverflow) {

    /**
     * Rebuilds the operator with the same block but new context, capacity and overflow settings.
     */
    override fun i(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ProducerFlow<T> =
        ProducerFlow(block, e, context, capacity, onBufferOverflow)

    override suspend fun q(collector: FlowCollector<T>) =
        coroutineScope<Unit> {
            // Holds the job started for the latest value
            val job = ObjectRef<Job?>()
            e.collect(ProduceCollector(job, this, this@ProducerFlow, collector))
        }
}
