/*
 * Adds buffering or a new context to a flow. buffer validates and normalizes capacity and overflow
 * policy, and flowOn validates the context; both then fuse into a FusibleFlow or wrap the source
 * in a ChannelOperator. buffer$default fills omitted arguments from a bitmask before calling
 * Flows.buffer.
 */
package unnamed;

public abstract class FlowOperators {
    public static final Channel buffer(Channel channel, int capacity, BufferOverflow bufferOverflow) {
        // A capacity of -2 skips all checks and is passed on as is.
        if (capacity != -2) {
            if (capacity == -1) {
                if (bufferOverflow != BufferOverflow.SUSPEND) {
                    Preconditions.fail("CONFLATED capacity cannot be used with non-default onBufferOverflow");
                    return null;
                }
                // -1 becomes capacity 0 with DROP_OLDEST, which is why any overflow policy other
                // than SUSPEND is refused above.
                capacity = 0;
                bufferOverflow = BufferOverflow.DROP_OLDEST;
            }
            else if (capacity < 0) {
                // Any other negative capacity fails, while 0 and positive sizes pass unchanged.
                IllegalArgumentHelper.fail("Buffer size should be non-negative, BUFFERED, or CONFLATED, but was ", capacity);
                return null;
            }
        }
        if (channel instanceof FusibleFlow) {
            // The null context with mask 1 leaves the context to the fuse default, so only
            // capacity and overflow are applied.
            return FusibleFlow.Defaults.fuse(((FusibleFlow) channel), null, capacity, bufferOverflow, 1, null);
        }
        return new ChannelOperator(channel, null, capacity, bufferOverflow, 2, null);
    }

    public static Channel buffer$default(Channel channel, int capacity, BufferOverflow bufferOverflow, int mask, Object marker) {
        // Bit 1 marks capacity as omitted and bit 2 marks the overflow policy as omitted. For
        // example, mask 3 calls Flows.buffer(channel, -2, SUSPEND).
        if ((mask & 1) != 0) {
            capacity = -2;
        }
        if ((mask & 2) != 0) {
            bufferOverflow = BufferOverflow.SUSPEND;
        }
        return Flows.buffer(channel, capacity, bufferOverflow);
    }

    public static final void checkFlowContext(CoroutineContext coroutineContext) {
        // A context holding any Job element is refused through Failures.fail.
        if (coroutineContext.get(Job.KEY) != null) {
            Failures.fail("Flow context cannot contain job in it. Had ", coroutineContext);
        }
    }

    public static final Channel flowOn(Channel channel, CoroutineContext coroutineContext) {
        checkFlowContext(coroutineContext);
        // An empty context changes nothing, so the source comes back as is.
        if (ObjectUtils.areEqual(coroutineContext, EmptyContext.INSTANCE)) {
            return channel;
        }
        if (channel instanceof FusibleFlow) {
            // Mask 6 leaves capacity and overflow to their defaults, so only the context is
            // applied.
            return FusibleFlow.Defaults.fuse(((FusibleFlow) channel), coroutineContext, 0, null, 6, null);
        }
        return new ChannelOperator(channel, coroutineContext, 0, null, 12, null);
    }
}
