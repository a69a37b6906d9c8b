package unnamed;

import android.util.Log;

/** Stand-in (ANR monitor SDK): reports an init failure (to the log). */
public class ErrorReporter {
    public static void report(String message, int code) {
        Log.e("VerbAnr", message + code);
    }
}
