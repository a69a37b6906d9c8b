package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.internal.Symbol;

public abstract class ChannelUtils {
    public static final MutableStateFlow stateOf(Object value) {
        // MutableStateFlow replaces a null value by its NULL symbol, so the state never holds null.
        return StateFlowKt.MutableStateFlow(value);
    }


    public static final Symbol NONE = new Symbol("NONE");

    public static final Symbol PENDING = new Symbol("PENDING");

    public static final Symbol getNone() {
        return NONE;
    }

    public static final Symbol getPending() {
        return PENDING;
    }

    /*
     * Returns the given channel itself when the capacity is 0, 1 or -2 and the overflow
     * policy is DROP_OLDEST; otherwise a new one is created from it.
     */
    public static final Flow createChannel(
        StateFlow bufferedChannel,
        CoroutineContext coroutinecontext,
        int capacity,
        BufferOverflow onbufferoverflow
    ) {
        // Only capacity 0, 1 or the special value -2, together with DROP_OLDEST, returns the
        // channel unchanged. Every other combination goes through fuseSharedFlow.
        boolean fusableCapacity = (capacity >= 0 && capacity < 2) || capacity == -2;
        if (fusableCapacity && onbufferoverflow == BufferOverflow.DROP_OLDEST) {
            return bufferedChannel;
        }
        return SharedFlowKt.fuseSharedFlow(bufferedChannel, coroutinecontext, capacity,onbufferoverflow);
    }
}
