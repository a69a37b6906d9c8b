/*
 * A sharing policy that emits START once, the first time the subscriber count rises above zero. It
 * never emits STOP, so sharing continues after all subscribers leave.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow

class LazilyStarted : SharingStarted {
  override fun command(subscriptionCount: StateFlow<Int>): Flow<SharingCommand> = 
    kotlinx.coroutines.flow.flow {
      // The flag is local to each collection of the command flow, so each collector gets its own
      // single START.
      var started = false
      subscriptionCount.collect { count ->
        if (count > 0 && !started) {
          started = true
          emit(SharingCommand.START)
        }
      }
    }
  override fun toString(): String = "SharingStarted.Lazily"
}
