// Interim stand-in for the members of src/main/java/unnamed/BookCacheKt.kt (part `data`) that the
// ad layer calls; that file does not compile yet. Delete this file when the real one compiles.
package unnamed;

import android.app.Activity;

public final class BookCacheKt {
    private static Activity currentActivity;

    private BookCacheKt() {
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public static int getButtonCooldown() {
        return currentActivity == null ? 0 : currentActivity.getSharedPreferences("ad_config_prefs", 0).getInt("button_cooldown", 0);
    }
}
