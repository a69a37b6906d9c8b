/*
 * Sends asynchronous requests through one shared OkHttpClient and reports each outcome to an
 * HttpCallback. A 2xx answer goes to onSuccess with the body, any other status goes to onError
 * with the status and body, and connection or I/O errors go to onFailure. The two public methods
 * differ only in whether a body is given, which decides between GET and POST.
 */
package com.priratra.chengziqipao.api.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP 请求工具：JSON 请求，Token 放在 Authorization 头；回调在网络线程执行
 */
public class HttpUtil {

    /** The app server: login, user, system info and ad config */
    public static final String BASE_URL = "https://books.example";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client is shared by all requests, so its connection and thread pools are reused.
     * Timeouts are 10 s to connect and 15 s per read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public interface HttpCallback {
        void onSuccess(String response);

        /** HTTP status other than 2xx, with the response body */
        void onError(int code, String message);

        void onFailure(Exception e);
    }

    public static void postJsonWithToken(String url, String json, String token, HttpCallback callback) {
        send(url, RequestBody.create(json, JSON), token, callback);
    }

    public static void getWithToken(String url, String token, HttpCallback callback) {
        send(url, null, token, callback);
    }

    private static void send(String url, RequestBody body, String token, HttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null && !token.isEmpty()) {
            // The token is sent as the raw header value, with no scheme prefix.
            builder.header("Authorization", token);
        }
        if (body != null) {
            // Without a body, the builder stays a GET.
            builder.post(body);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response and frees its connection, even when a
                // callback throws.
                try (Response r = response) {
                    // A missing body becomes an empty string, so callbacks always receive non-null
                    // text.
                    String text = r.body() != null ? r.body().string() : "";
                    if (r.isSuccessful()) {
                        callback.onSuccess(text);
                    } else {
                        callback.onError(r.code(), text);
                    }
                }
            }
        });
    }
}
