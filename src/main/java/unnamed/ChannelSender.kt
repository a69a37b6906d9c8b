/*
 * Sends an element on a channel without suspending the caller. trySend is tried first, and only if
 * it fails does the current thread block in runBlocking on send.
 */
package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

/** 通道发送（先尝试立即发送，失败则阻塞发送） */
internal object ChannelSender {
  @OptIn(InternalCoroutinesApi::class)
  fun <E> sendCatching(ch: SendChannel<E>, element: E): ChannelResult<Unit> {
    return ch.trySend(element).let { result ->
      when {
        !result.isFailure -> ChannelResult.success(Unit)
        else -> runBlocking {
          kotlin.runCatching { ch.send(element) }.let {
            // Any exception from send, such as one from a closed channel, becomes a closed result
            // that carries that exception.
            if (it.isSuccess) ChannelResult.success(Unit) else ChannelResult.closed(it.exceptionOrNull())
          }
        }
      }
    }
  }
}
