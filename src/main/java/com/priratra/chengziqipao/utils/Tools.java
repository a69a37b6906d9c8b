/*
 * Static helpers for the welfare config and for ad timing. fetchWelfareConfig loads the config
 * JSON without a token. matchWelfareConfig then picks the entry for the app's channel, and
 * buildFlashPackConfig merges selected keys from that entry over the root. The pre-ad skip window
 * reads two preference files. app_prefs holds the last watch time and the fallback minutes written
 * by savePreAdSkipMinutes, and welfare_config_cache may hold wel_time seconds, which take
 * precedence.
 */
package com.priratra.chengziqipao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratra.chengziqipao.api.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 工具：福利配置拉取与渠道匹配、前置广告跳过窗口、VPN 弹窗配置、广告组 ID
 */
public class Tools {

    public interface WelfareConfigCallback {
        void onSuccess(JSONObject json);

        void onFailure(String error);
    }

    /** GET 福利配置 JSON；回调在网络线程 */
    public static void fetchWelfareConfig(String url, WelfareConfigCallback callback) {
        // Passes a null token, so no Authorization header is sent.
        HttpUtil.getWithToken(url, null, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (Exception e) {
                    callback.onFailure("福利配置解析失败: " + e.getMessage());
                    return;
                }
                callback.onSuccess(json);
            }

            @Override
            public void onError(int code, String message) {
                // Only the status code reaches the caller, and the body is dropped.
                callback.onFailure("HTTP " + code);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * 按渠道匹配福利配置：configs 中 channel 相同、subChannelId 相同或未填的第一项；没有时 null
     */
    public static JSONObject matchWelfareConfig(JSONObject json, int channel, int subChannelId) {
        JSONArray configs = json.optJSONArray("configs");
        // A missing configs array simply ends the loop, and the method returns null.
        for (int i = 0; configs != null && i < configs.length(); i++) {
            JSONObject config = configs.optJSONObject(i);
            // A missing channel reads as -1, so it matches only a request for -1. A missing
            // subChannelId defaults to the requested one, so such an entry matches any sub
            // channel. For example, with channel 5 and sub 2, {channel:5} matches and {channel:5,
            // subChannelId:3} does not. The first match in array order wins.
            if (config != null && config.optInt("channel", -1) == channel
                    && config.optInt("subChannelId", subChannelId) == subChannelId) {
                return config;
            }
        }
        return null;
    }

    /**
     * VPN 弹窗配置（RemoteConfigParser 读取的 JSON）：flashPack、packageVariant、guidePopups，
     * 匹配到的配置优先于根层；都没有时 null
     */
    public static String buildFlashPackConfig(JSONObject json, JSONObject data) {
        JSONObject out = new JSONObject();
        try {
            for (String key : new String[] {"flashPack", "flashPackEnabled", "packageVariant", "guidePopups"}) {
                // A key present in data takes precedence, and only keys that data lacks are taken
                // from the root. Keys found in neither place are left out.
                Object value = data.has(key) ? data.opt(key) : json.opt(key);
                if (value != null) out.put(key, value);
            }
        } catch (Exception e) {
            return null;
        }
        // When no key was found anywhere, the result is null rather than "{}".
        return out.length() > 0 ? out.toString() : null;
    }

    /** 外置广告冷却时间（分钟） */
    public static void savePreAdSkipMinutes(Context context, int minutes) {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putInt("pre_ad_skip_minutes", minutes).apply();
    }

    /**
     * 是否处于前置广告跳过窗口：上次看完前置广告后 wel_time 秒内（未配置时 pre_ad_skip_minutes 分钟内）
     */
    public static boolean shouldSkipPreAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        long last = prefs.getLong("last_watched_pre_ad_time", 0L);
        // 0 means no pre-ad watch was recorded, so there is no skip window.
        if (last == 0L) return false;
        long elapsed = System.currentTimeMillis() - last;
        int welTime = context.getSharedPreferences("welfare_config_cache", Context.MODE_PRIVATE).getInt("wel_time", 0);
        // wel_time is in seconds. With wel_time 60, a pre-ad watched 45 s ago is still skipped and
        // one watched 61 s ago is not.
        if (welTime > 0) return elapsed < welTime * 1000L;
        // The fallback is in minutes, 30 if never saved, which gives 1,800,000 ms.
        return elapsed < prefs.getInt("pre_ad_skip_minutes", 30) * 60000L;
    }

    /** 一轮广告请求的组 ID */
    public static String generateGroupId() {
        // A fresh random UUID for each round.
        return UUID.randomUUID().toString();
    }
}
