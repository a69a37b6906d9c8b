/*
 * Wraps a Runnable as a TimedRunnable with a deadline and an active flag. run delegates to the
 * task, and toString shows the task's class, hex address, deadline, and Blocking or Non-blocking.
 */
package unnamed;

import kotlinx.coroutines.DebugStringsKt;

public final class RunnableTask extends TimedRunnable {
    public final Runnable task;
    public RunnableTask(Runnable task, long deadline, boolean active) {
        super(deadline, active);
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public String toString() {
        return "Task[" + DebugStringsKt.getClassSimpleName(task) + '@' + DebugStringsKt.getHexAddress(task) + ", " + this.deadline + ", " + (this.active ? "Blocking" : "Non-blocking") + ']';
    }
}
