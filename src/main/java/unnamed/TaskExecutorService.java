package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import com.google.common.util.concurrent.ListenableFuture;

public interface TaskExecutorService extends ExecutorService, AutoCloseable {
    /**
     * Narrows submit to return a ListenableFuture; the service can also be closed through AutoCloseable.
     */
    @Override // java.util.concurrent.ExecutorService
    <T> ListenableFuture<T> submit(Callable<T> callable);
}
