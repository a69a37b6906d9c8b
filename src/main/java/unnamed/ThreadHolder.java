/*
 * Gives the kotlinx coroutines EventLoopImplBase a fixed Thread, which getThread returns
 * unchanged.
 */
package unnamed;

import kotlinx.coroutines.EventLoopImplBase;

public final class ThreadHolder extends EventLoopImplBase {
    public final Thread thread;
    public ThreadHolder(Thread thread) {
        this.thread = thread;
    }
    @Override
    public Thread getThread() {
        return thread;
    }
}
