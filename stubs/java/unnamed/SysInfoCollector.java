/*
 * Each run overwrites SysInfoLog.staticHeader; a null context leaves the package empty.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/** Stand-in (ANR monitor SDK): collects the system-info header once. */
public class SysInfoCollector implements Runnable {
    private final Context context;

    public SysInfoCollector(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        SysInfoLog.staticHeader = "package=" + (context != null ? context.getPackageName() : "") + " model=" + Build.MODEL
                + " sdk=" + Build.VERSION.SDK_INT;
    }
}
