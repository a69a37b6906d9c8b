package unnamed;

public abstract class ChannelUtils {
    public static final State2 stateOf(Object value) {
        // A null value is replaced by NullSentinel.INSTANCE, so the state never holds null.
        return new StateImpl(value == null ? NullSentinel.INSTANCE : value);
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
    public static final Channel createChannel(
        BufferedChannel bufferedChannel,
        CoroutineContext coroutinecontext,
        int capacity,
        BufferOverflow onbufferoverflow
    ) {
        // Only capacity 0, 1 or the special value -2, together with DROP_OLDEST, returns the
        // channel unchanged. Every other combination goes through ChannelFactory.
        boolean fusableCapacity = (capacity >= 0 && capacity < 2) || capacity == -2;
        if (fusableCapacity && onbufferoverflow == BufferOverflow.DROP_OLDEST) {
            return bufferedChannel;
        }
        return ChannelFactory.create(bufferedChannel, coroutinecontext, capacity,onbufferoverflow);
    }
}
