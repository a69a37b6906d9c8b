/*
 * Runnable base holding a deadline and an active flag, which default to 0 and false.
 */
package unnamed;

public abstract class TimedRunnable implements Runnable {
    public long deadline;
    public boolean active;

    public TimedRunnable(long j, boolean z) {
        this.deadline = j;
        this.active = z;
    }

    public TimedRunnable() {
        this(0L, false);
    }
}
