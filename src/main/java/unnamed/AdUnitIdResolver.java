/*
 * Saves ad credentials and unit ids in a private SharedPreferences file and reads them back; any
 * key never saved reads as an empty string. save skips null or empty values, so a partial server
 * config keeps the ids saved earlier. The map getters wrap a single id under the key "All", and
 * the placement and group getters return the rewarded, interstitial and banner ids again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Map;

/**
 * Taku 应用凭证与广告位ID：保存服务端下发的广告配置，下次启动在配置到达前沿用。
 * The maps hold the placement under the key "All", the one slot callers read.
 */
public final class AdUnitIdResolver {

    private static final String PREFS = "ad_unit_ids";

    private AdUnitIdResolver() {
    }

    /** Stores the server's ad config; empty ids keep the stored ones. */
    public static void save(Context context, AdConfig config) {
        // One editor batches all six writes, and apply updates the in-memory preferences at once
        // while writing to disk in the background.
        SharedPreferences.Editor editor = prefs(context).edit();
        put(editor, "app_id", config.getAppId());
        put(editor, "app_key", config.getAppKey());
        put(editor, "rewarded", config.getRewardedAdId());
        put(editor, "interstitial", config.getInterstitialAdId());
        put(editor, "banner", config.getBannerAdId());
        put(editor, "splash", config.getSplashAdId());
        editor.apply();
    }

    public static String getAppId(Context context) {
        return get(context, "app_id");
    }

    public static String getAppKey(Context context) {
        return get(context, "app_key");
    }

    public static String getRewardedId(Context context) {
        return get(context, "rewarded");
    }

    public static String getInterstitialId(Context context) {
        return get(context, "interstitial");
    }

    public static String getBannerId(Context context) {
        return get(context, "banner");
    }

    /**
     * Placement ids read the same stored unit ids; there is no separate key for them.
     */
    public static String getRewardedPlacementId(Context context) {
        return getRewardedId(context);
    }

    public static String getInterstitialPlacementId(Context context) {
        return getInterstitialId(context);
    }

    public static Map<String, String> getRewardedAdUnitIds(Context context) {
        return Collections.singletonMap("All", getRewardedId(context));
    }

    public static Map<String, String> getPlacementMap(Context context) {
        return getRewardedAdUnitIds(context);
    }

    public static Map<String, String> getInterstitialAdUnitIds(Context context) {
        return Collections.singletonMap("All", getInterstitialId(context));
    }

    public static Map<String, String> getAdUnitIds(Context context) {
        return getInterstitialAdUnitIds(context);
    }

    public static Map<String, String> getGroupIdMap(Context context) {
        return Collections.singletonMap("All", getBannerId(context));
    }

    public static Map<String, String> getAppOpenAdUnitIds(Context context) {
        // The splash id has no single-value getter; this map is the only place it is read.
        return Collections.singletonMap("All", get(context, "splash"));
    }

    private static void put(SharedPreferences.Editor editor, String key, String value) {
        // Example: a config with an empty bannerAdId leaves the previously saved "banner" value in
        // place rather than clearing it.
        if (value != null && !value.isEmpty()) {
            editor.putString(key, value);
        }
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so every Context passed in reads and writes the
        // same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
