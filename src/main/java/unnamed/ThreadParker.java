package unnamed;

import java.util.concurrent.locks.LockSupport;

public abstract class ThreadParker {
    public static void parkFor(Object obj, long j) {
        // The wait is capped before parking with obj as the blocker.
        LockSupport.parkNanos(obj, Math.min(j, 2147483647999999999L));
    }
}
