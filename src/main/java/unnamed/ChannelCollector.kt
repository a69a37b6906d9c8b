/*
 * Turns BaseCollector's start, progress, completion and cancel callbacks into a flow of events.
 * onStarted opens a buffered channel and launches the collector lambda on the scope, onProgressed
 * pushes events into it, onCompleted closes it and onCancelled tears it down. The channel, job and
 * collecting flag are reset together.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class ChannelCollector(
    private val scope: CoroutineScope,
    config: CollectorConfig
) : BaseCollector(config) {
    private var channel: Channel<CollectorEvent?>? = null
    private var job: Job? = null
    private var collecting = false
    /**
     * Must consume the flow to its end; otherwise startCollecting reports a failure.
     */
    var collector: suspend (Flow<CollectorEvent?>) -> Unit = {}

    override var isEnabled: Boolean
        get() = super.isEnabled
        set(value) {
            if (!value && super.isEnabled) {
                val job = job
                if (job != null && !(job.isActive)) {
                    onCancelled()
                }
            }
            super.isEnabled = value
        }

    override fun onCancelled() {
        channel?.cancel(CancellationException("onBack cancelled"))
        job?.cancel()
        channel = null
        job = null
        collecting = false
    }

    override fun onCompleted() {
        // A channel left over while not collecting is stale, so it is discarded first. With no
        // channel, a fresh one is opened so the collector still receives a flow that completes.
        if (channel != null && !collecting) onCancelled()
        if (channel == null) {
            collecting = false
            startCollecting()
        }
        // Closing lets the flow finish once buffered events drain.
        channel?.close()
        collecting = false
    }

    override fun onProgressed(event: CollectorEvent) {
        // trySend never suspends; with no channel or a full buffer, the event is dropped.
        channel?.trySend(event)
    }

    override fun onStarted(event: CollectorEvent) {
        onCancelled()
        if (isEnabled) {
            collecting = true
            startCollecting()
        }
    }

    // Opens a fresh channel and hands its events as a flow to the collector, which must consume it.
    private fun startCollecting() {
        channel = Channel<CollectorEvent?>(Channel.BUFFERED, BufferOverflow.SUSPEND)
        job = scope.launch {
            if (!isEnabled) {
                return@launch
            }
            var completed = false
            val collectFlow = channel!!.receiveAsFlow().onCompletion { completed = true }
            collector(collectFlow)
            if (!completed) {
                IllegalStateReporter.fail("You must collect the progress flow")
            }
        }
    }
}
