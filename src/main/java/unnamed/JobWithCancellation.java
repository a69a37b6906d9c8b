/*
 * A coroutine Job that also hands out a CancellationException on request.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;

public interface JobWithCancellation extends Job {
    CancellationException getCancellationException();
}
