/*
 * Runs the producer's block once for a single value, with the downstream collector as receiver.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class ProduceBlockRunner<T>(
    private val producer: ProducerFlow<T>,
    private val collector: FlowCollector<T>,
    private val value: T
) {
    suspend fun run() {
        producer.block(collector, value)
    }
}
