/*
 * Fetches the system info with the saved token, parses it with Gson and hands the result to the
 * caller. Only a parsed answer with code 200 counts as success. Before that success is reported,
 * the same raw text is parsed again with org.json to pull out the app credentials and the per-type
 * placement ids, which go to AdUnitIdResolver. Parse, HTTP and network failures each end in one
 * onError call, on the network thread that HttpUtil uses.
 */
package com.priratra.chengziqipao.api.service;

import android.content.Context;

import com.google.gson.Gson;
import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.model.SystemInfoResponse;
import com.priratra.chengziqipao.api.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdConfig;
import unnamed.AdUnitIdResolver;

/**
 * 系统信息接口：广告 ID 与用户广告配置
 */
public class SystemInfoService {

    /**
     * Application context, so keeping the service does not hold an activity.
     */
    private final Context context;

    public SystemInfoService(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface SystemInfoCallback {
        void onSuccess(SystemInfoResponse response);

        void onError(String error);
    }

    /** Keeps the Taku credentials and placements ("All") for the SDK init that follows (AdUnitIdResolver). */
    private void saveAdUnitIds(String response) {
        try {
            // Missing keys do not throw here, because optString returns an empty string for them.
            // Only text that is not a JSON object raises the JSONException caught below.
            JSONObject root = new JSONObject(response);
            AdUnitIdResolver.save(context, new AdConfig(root.optString("app_id"), root.optString("app_key"),
                    placement(root, "rewarded_video"), placement(root, "interstitial"),
                    placement(root, "banner"), placement(root, "splash")));
        } catch (JSONException ignored) {
            // unreadable ids keep the stored ones
        }
    }

    private static String placement(JSONObject root, String type) {
        JSONObject map = root.optJSONObject(type);
        // Reads the "All" entry of the given type's object. A missing object or a missing entry
        // gives an empty id.
        return map == null ? "" : map.optString("All");
    }

    public void getSystemInfo(SystemInfoCallback callback) {
        String token = TokenManager.getInstance(context).getToken();
        HttpUtil.getWithToken(HttpUtil.BASE_URL + "/api/system/info", token, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                SystemInfoResponse info;
                try {
                    info = new Gson().fromJson(response, SystemInfoResponse.class);
                } catch (Exception e) {
                    callback.onError("解析系统信息失败: " + e.getMessage());
                    return;
                }
                // Gson returns null for an empty body, and that case is an error just like a code
                // other than 200. The server's message may itself be null.
                if (info == null || info.getCode() != 200) {
                    callback.onError(info != null ? info.getMessage() : "空响应");
                } else {
                    // Runs before onSuccess, so the ids are already stored when the callback runs.
                    saveAdUnitIds(response);
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Joins the HTTP status and the response body, for example "500 " followed by the
                // body.
                callback.onError(code + " " + message);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(String.valueOf(e.getMessage()));
            }
        });
    }
}
