/*
 * Static wrappers that pass maximum scroll offsets and a source view straight to an
 * AccessibilityRecord, with no version checks.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordCompat {
    public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int i) {
        accessibilityRecord.setMaxScrollX(i);
    }

    public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int i) {
        accessibilityRecord.setMaxScrollY(i);
    }

    /**
     * The int goes to setSource as the virtual descendant id inside the view.
     */
    public static void setSource(AccessibilityRecord accessibilityRecord, View view, int i) {
        accessibilityRecord.setSource(view, i);
    }
}
