/*
 * Handles each upstream value by launching the producer's block for it as a child of scope. The
 * latest value always wins: before a block starts, the one still running for the previous value is
 * cancelled and awaited.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.ObjectRef

internal class ProduceCollector<T>(
    private val job: ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val producer: ProducerFlow<T>,
    private val collector: FlowCollector<T>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The block for the previous value is cancelled and awaited before the new one starts
        job.element?.let { lastJob ->
            lastJob.cancel(gh0())
            // join waits until the cancelled block has fully ended, so two blocks never emit to
            // the collector at the same time.
            lastJob.join()
        }
        // UNDISPATCHED runs the new block on the current thread up to its first suspension before
        // emit returns.
        job.element = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            ProduceBlockRunner(producer, collector, value).run()
        }
    }
}
