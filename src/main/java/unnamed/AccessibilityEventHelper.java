/*
 * Static helpers that read and set an AccessibilityEvent's content-change types and set its
 * data-sensitive flag. Only the flag setter checks the platform version.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityEventHelper {
    public static int getContentChangeTypes(AccessibilityEvent event) {
        return event.getContentChangeTypes();
    }

    public static void setAccessibilityDataSensitive(AccessibilityEvent accessibilityEvent, boolean dataSensitive) {
        // Below API 34 the call does nothing, so callers need no version check of their own.
        if (Build.VERSION.SDK_INT >= 34) {
            Api34Impl.setAccessibilityDataSensitive(accessibilityEvent, dataSensitive);
        }
    }

    public static void setContentChangeTypes(AccessibilityEvent event, int eventType) {
        event.setContentChangeTypes(eventType);
    }

    /**
     * Keeps the API 34 call apart, and it is reached only through the version check above.
     */
    public static abstract class Api34Impl {
        public static void setAccessibilityDataSensitive(AccessibilityEvent accessibilityEvent, boolean dataSensitive) {
            accessibilityEvent.setAccessibilityDataSensitive(dataSensitive);
        }
    }
}
