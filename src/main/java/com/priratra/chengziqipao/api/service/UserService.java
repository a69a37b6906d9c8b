/*
 * Wraps the user endpoints behind one private helper, call. call adds the saved token, sends GET
 * when there is no body and POST otherwise, and turns the server's JSON envelope into either the
 * parsed root or an error string. Each public method supplies a path and a body and adapts that
 * result to its own callback. login stores the returned token, so later calls such as
 * loginValidAndUmid and the app reports carry it. fetchAdConfig passes its result to
 * AdConfig.updateFromServer. Callbacks run on HttpUtil's network thread.
 */
package com.priratra.chengziqipao.api.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.priratra.chengziqipao.AdConfig;
import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.model.AdConfigData;
import com.priratra.chengziqipao.api.model.LoginResponse;
import com.priratra.chengziqipao.api.util.HttpUtil;

import org.json.JSONObject;

/**
 * 用户接口：登录、Token 校验、用户信息、打开/关闭 APP 上报、广告配置
 */
public class UserService {

    private static final String TAG = "UserService";
    private final Context context;

    public UserService(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface LoginCallback {
        void onSuccess(LoginResponse response);

        void onError(String error);
    }

    public interface LoginValidCallback {
        void onSuccess(LoginResponse response);

        void onError(String error);
    }

    public interface FindUserInfoCallback {
        void onSuccess(String message);

        void onError(String error);
    }

    /** Gets the parsed answer when its code is 200, else its message */
    private interface DataCallback {
        void onData(JSONObject root);

        void onError(String error);
    }

    private void call(String path, String json, DataCallback callback) {
        // The token is read on every call, so a token saved by login applies to every later
        // request. When no token is stored, no Authorization header is sent.
        String token = TokenManager.getInstance(context).getToken();
        HttpUtil.HttpCallback http = new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    // A missing or non-numeric code reads as -1 and counts as failure. The error
                    // text then falls back to the code, for example "code 500" when message is
                    // absent.
                    if (root.optInt("code", -1) == 200) {
                        callback.onData(root);
                    } else {
                        callback.onError(root.optString("message", "code " + root.optInt("code", -1)));
                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown inside onData, such as a failing Gson
                    // parse there, so they reach onError instead of escaping.
                    callback.onError("响应解析失败: " + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code + " " + message);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(String.valueOf(e.getMessage()));
            }
        };
        // null means GET. login, loginValidAndUmid and the reports pass a body, even "{}", so they
        // go out as POST.
        if (json == null) {
            HttpUtil.getWithToken(HttpUtil.BASE_URL + path, token, http);
        } else {
            HttpUtil.postJsonWithToken(HttpUtil.BASE_URL + path, json, token, http);
        }
    }

    private static LoginResponse user(JSONObject root) {
        // Parses data into LoginResponse by going through its JSON text, since Gson does not read
        // org.json objects directly.
        return new Gson().fromJson(root.optJSONObject("data").toString(), LoginResponse.class);
    }

    /**
     * 设备登录；成功后保存 Token
     * @param loginType 0 = OAID，1 = umid，2 = 均无
     */
    public void login(String oaid, String umid, String boxId, int loginType, int adId, LoginCallback callback) {
        // Null ids are sent as empty strings, so every key is present in the body.
        JSONObject body = new JSONObject();
        try {
            body.put("oaid", oaid != null ? oaid : "");
            body.put("umid", umid != null ? umid : "");
            body.put("boxId", boxId != null ? boxId : "");
            body.put("loginType", loginType);
            body.put("adId", adId);
        } catch (Exception ignored) {
        }
        call("/api/user/login", body.toString(), new DataCallback() {
            @Override
            public void onData(JSONObject root) {
                LoginResponse response = user(root);
                // Saved before onSuccess, so any call made from the callback already carries the
                // new token.
                TokenManager.getInstance(context).saveToken(response.getToken());
                callback.onSuccess(response);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /** 校验已保存的 Token */
    public void loginValidAndUmid(LoginValidCallback callback) {
        // Posts an empty JSON object, with the saved token in the Authorization header.
        call("/api/user/loginValid", "{}", new DataCallback() {
            @Override
            public void onData(JSONObject root) {
                callback.onSuccess(user(root));
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public void findUserInfo(FindUserInfoCallback callback) {
        call("/api/user/info", null, new DataCallback() {
            @Override
            public void onData(JSONObject root) {
                // Only the envelope's message reaches the caller, and the data part is not read.
                callback.onSuccess(root.optString("message"));
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /** 拉取服务端广告配置，写入 AdConfig（无需登录） */
    public void fetchAdConfig() {
        call("/api/ad/config", null, new DataCallback() {
            @Override
            public void onData(JSONObject root) {
                // Errors here, including a failed parse, are only logged. AdConfig then keeps
                // whatever config it already held or restored.
                AdConfig.updateFromServer(new Gson().fromJson(root.optJSONObject("data").toString(), AdConfigData.class));
                Log.i(TAG, "服务端广告配置已更新, statusType=" + AdConfig.getServerStatusType());
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "拉取广告配置失败: " + error);
            }
        });
    }

    /** 打开 APP 上报（仅登录后；MyApplication 通过反射调用） */
    private void callOpenAppAfterLogin() {
        // Goes through report, so nothing is sent while no token is stored.
        report("/api/user/openApp");
    }

    /** 关闭 APP 上报 */
    public void callCloseApp() {
        report("/api/user/closeApp");
    }

    private void report(String path) {
        String token = TokenManager.getInstance(context).getToken();
        // With a null or empty token the report is skipped, logged, and no request is sent.
        if (token == null || token.isEmpty()) {
            Log.i(TAG, "未登录，跳过上报 " + path);
            return;
        }
        call(path, "{}", new DataCallback() {
            @Override
            public void onData(JSONObject root) {
                Log.i(TAG, path + " 上报成功");
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, path + " 上报失败: " + error);
            }
        });
    }
}
