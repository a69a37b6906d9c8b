package com.priratra.chengziqipao.api.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录 Token 存取（SharedPreferences）
 */
public class TokenManager {

    private final SharedPreferences prefs;

    private TokenManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("token_prefs", Context.MODE_PRIVATE);
    }

    /** The token lives in the preferences only, so every instance sees the same one */
    public static TokenManager getInstance(Context context) {
        return new TokenManager(context);
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public void saveToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public void clearToken() {
        prefs.edit().remove("token").apply();
    }
}
