package unnamed;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in (ANR monitor SDK): the system-info header of the ANR reports. */
public class SysInfoLog {
    /** Set once the collection started */
    public static final AtomicBoolean started = new AtomicBoolean(false);
    public static volatile String staticHeader;

    public static void logError(String message, Throwable e) {
        Log.e("VerbAnr", message, e);
    }
}
