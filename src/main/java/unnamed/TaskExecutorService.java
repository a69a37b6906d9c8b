package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public interface TaskExecutorService extends ExecutorService, AutoCloseable {
    /**
     * Narrows submit to return a TaskFuture; the service can also be closed through AutoCloseable.
     */
    @Override // java.util.concurrent.ExecutorService
    <T> TaskFuture<T> submit(Callable<T> callable);
}
