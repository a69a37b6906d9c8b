/*
 * Debug logs under the fixed VerbAnr tag.
 */
package unnamed;

import android.util.Log;

/** Stand-in (ANR monitor SDK): its log, to android.util.Log. */
public class Logger {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String format, Object... args) {
        Log.d("VerbAnr", String.format(format, args));
    }

    public static void warn(String tag, String format, Throwable e, Object... args) {
        Log.w(tag, String.format(format, args), e);
    }
}
