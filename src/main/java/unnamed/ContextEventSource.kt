/*
 * Exposes values from an ex0 listener as a Flow. Each collection builds a channelFlow that
 * registers the listener with configSource and pushes every value it receives, cast to kz6, into
 * the channel.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn

internal class ContextEventSource(
    private val client: nz6,
    private val configSource: dw6,
    private val executor: uz6
) : iw6 {
    override fun a(context: Context): Flow<kz6> {
        return channelFlow {
            // trySend never suspends: when the channel is closed or its buffer is full, the value
            // is dropped. A value that isn't a kz6 throws at the cast.
            val listener = ex0 { value ->
                trySend(value as kz6)
            }
            configSource.a(context, Runnable::run, listener)
            // The listener is removed once the collector stops
            awaitClose { configSource.b(listener) }
        }.flowOn(tk1.c())
    }
}
