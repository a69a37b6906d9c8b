/*
 * Queues ad behavior records in memory and uploads each one as its own JSON POST, with timing
 * driven by a main-looper Handler. trackAdBehavior adds a record and schedules a debounced flush
 * 500 ms later, and a self-reposting runnable started by init flushes every 30 s.
 * flushPendingBehaviors snapshots and empties the shared queue, then hands each record to
 * sendToRemote. A missing token, a business code 5003 reply, an HTTP error or a network failure
 * puts the record back into the queue for a later flush. init must run before tracking or
 * flushing, because it sets the context and handler they use.
 */
package com.priratra.chengziqipao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告行为埋点管理器
 * 行为先入队，再批量上报；服务器返回 Token 过期 (5003) 或 Token 为空时重新入队等待重试
 */
public class AdBehaviorTracker {

    private static final String TAG = "AdBehaviorTracker";
    private static final long FLUSH_INTERVAL = 30000;
    private static final long TOKEN_WAIT_RETRY_MS = 5000;
    /**
     * With the increment done before the check, a record is re-queued on its first five
     * empty-token attempts and dropped on the sixth.
     */
    private static final int MAX_RETRY_COUNT = 5;  // Token 为空连续重试上限

    private static final String TRACKING_URL = "https://tracker.example/api/novel/AD/syncAdRecord";
    private static final String PENDING_BEHAVIORS_KEY = "pending_ad_behaviors";
    private static final String PREFS_NAME = "ad_behavior_tracker";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AdBehaviorTracker INSTANCE;
    private static final Gson gson = new Gson();
    /**
     * 广告行为上传实体类
     */
    public static class AdBehaviorData {
        @SerializedName("adUniqueId") private String adUniqueId;
        @SerializedName("adBehavior") private int adBehavior;
        @SerializedName("packageName") private String packageName;
        @SerializedName("adType") private int adType;
        @SerializedName("adNetworkId") private String adNetworkId;
        @SerializedName("ecpm") private double ecpm;
        @SerializedName("placementId") private String placementId;
        @SerializedName("triggerPoint") private String triggerPoint;
        @SerializedName("isPreAd") private boolean isPreAd;
        @SerializedName("preAdCount") private int preAdCount;
        @SerializedName("preAdStatus") private int preAdStatus;
        @SerializedName("groupId") private String groupId;
        @SerializedName("adRequestId") private String adRequestId;
        @SerializedName("showId") private String showId;
        /**
         * Transient, so Gson leaves it out of the uploaded JSON; it exists only on the in-memory
         * object and counts how many send attempts found no token for this record.
         */
        private transient int tokenEmptyRetryCount;

        public String getAdUniqueId() { return adUniqueId; }
        public int getAdBehavior() { return adBehavior; }
        public String getShowId() { return showId; }

        public void setAdUniqueId(String adUniqueId) { this.adUniqueId = adUniqueId; }
        public void setAdBehavior(int adBehavior) { this.adBehavior = adBehavior; }
        public void setPackageName(String packageName) { this.packageName = packageName; }
        public void setAdType(int adType) { this.adType = adType; }
        public void setAdNetworkId(String adNetworkId) { this.adNetworkId = adNetworkId; }
        public void setEcpm(double ecpm) { this.ecpm = ecpm; }
        public void setPlacementId(String placementId) { this.placementId = placementId; }
        public void setTriggerPoint(String triggerPoint) { this.triggerPoint = triggerPoint; }
        public void setPreAd(boolean preAd) { isPreAd = preAd; }
        public void setPreAdCount(int preAdCount) { this.preAdCount = preAdCount; }
        public void setPreAdStatus(int preAdStatus) { this.preAdStatus = preAdStatus; }
        public void setGroupId(String groupId) { this.groupId = groupId; }
        public void setAdRequestId(String adRequestId) { this.adRequestId = adRequestId; }
        public void setShowId(String showId) { this.showId = showId; }

        @Override
        public String toString() { return gson.toJson(this); }
    }

    /**
     * Copy-on-write list because records are added by callers and by HTTP callbacks on threads
     * this class does not control, while flush copies a snapshot instead of iterating the live
     * list.
     */
    private final CopyOnWriteArrayList<AdBehaviorData> pendingBehaviors = new CopyOnWriteArrayList<>();
    private Context context;
    private SharedPreferences sharedPreferences;
    private Handler flushHandler;
    private Runnable flushRunnable;
    /**
     * The 500 ms debounce and the 5 s retry share this one instance, so a single removeCallbacks
     * cancels whichever of them is pending before a new delay is set.
     */
    private final Runnable quickFlushRunnable = this::flushPendingBehaviors;

    private AdBehaviorTracker() {}

    /**
     * 📊 上报广告行为
     */
    public void trackAdBehavior(AdBehaviorData data) {
        if (data == null) return;
        try {
            Log.d(TAG, ">>> 记录广告行为入队: " + data.getAdUniqueId() + " Behavior: " + data.getAdBehavior());
            pendingBehaviors.add(data);

            // 触发快速上报流程
            flushHandler.removeCallbacks(quickFlushRunnable);
            // Cancelling and then reposting debounces bursts: three calls 100 ms apart leave one
            // flush 500 ms after the last call. flushHandler is null until init runs, and by the
            // time the handler is used the record is already queued.
            flushHandler.postDelayed(quickFlushRunnable, 500);
        } catch (Exception e) {
            Log.e(TAG, "记录行为异常", e);
        }
    }

    /**
     * 🚀 创建标准化数据对象
     */
    public AdBehaviorData createAdBehaviorData(String groupId, String adRequestId, String adUniqueId,
                                               int adBehavior, String packageName, int adType,
                                               String adNetworkId, double ecpm, String placementId,
                                               String triggerPoint, boolean isPreAd, int preAdCount,
                                               int preAdStatus, String showId) {
        // Copies each argument into a new record unchanged, except that a null showId becomes an
        // empty string so the field still appears in the JSON, since Gson omits null fields by
        // default.
        AdBehaviorData data = new AdBehaviorData();
        data.setAdUniqueId(adUniqueId);
        data.setAdBehavior(adBehavior);
        data.setPackageName(packageName);
        data.setAdType(adType);
        data.setAdNetworkId(adNetworkId);
        data.setEcpm(ecpm);
        data.setPlacementId(placementId);
        data.setTriggerPoint(triggerPoint);
        data.setPreAd(isPreAd);
        data.setPreAdCount(preAdCount);
        data.setPreAdStatus(preAdStatus);
        data.setGroupId(groupId);
        data.setAdRequestId(adRequestId);
        data.setShowId(showId != null ? showId : "");
        return data;
    }

    /**
     * 立即触发一次上报（同步数据到服务器）
     */
    public void flushPendingBehaviors() {
        // An empty queue returns at once, so idle periodic ticks do nothing.
        if (pendingBehaviors.isEmpty()) return;

        // Copying before clearing means records that sendToRemote re-queues during this loop land
        // in the emptied live list and wait for the next flush, instead of being sent twice in one
        // pass.
        List<AdBehaviorData> batch = new ArrayList<>(pendingBehaviors);
        pendingBehaviors.clear();

        Log.i(TAG, ">>> [批量上报执行] 数量: " + batch.size());
        for (AdBehaviorData data : batch) {
            // Each record becomes a separate request; there is no combined payload.
            sendToRemote(data);
        }
    }

    private void sendToRemote(final AdBehaviorData data) {
        try {
            String json = gson.toJson(data);
            // The token is read per record, so one that appears partway through a batch is used
            // for the remaining records.
            String token = TokenManager.getInstance(context).getToken();
            if (token == null || token.isEmpty()) {
                // Example: with no token at any flush, counts 1 to 5 re-queue the record and
                // schedule a retry 5 s later; at count 6 it is dropped, about 25 s after the first
                // empty attempt.
                data.tokenEmptyRetryCount++;
                if (data.tokenEmptyRetryCount > MAX_RETRY_COUNT) {
                    Log.e(TAG, "Token 连续为空超过 " + MAX_RETRY_COUNT + " 次，丢弃数据: " + data.getAdUniqueId());
                    return;
                }
                Log.w(TAG, "Token 为空（第 " + data.tokenEmptyRetryCount + " 次），登录可能尚未完成，重新入队等待: " + data.getAdUniqueId());
                pendingBehaviors.add(data);
                scheduleRetryFlush();
                return;
            }
            // 关键日志：确保能看到返回结果
            Log.i(TAG, ">>> [开始网络请求] URL: " + TRACKING_URL);
            Log.d(TAG, ">>> [请求数据] " + json);
            Log.d(TAG, ">>> [Token] ***");

            HttpUtil.postJsonWithToken(TRACKING_URL, json, token, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // 关键：判定返回 5003 (TOKEN_EXPIRED)
                        AdApiResponse apiResponse = gson.fromJson(response, AdApiResponse.class);
                        // Business code 5003 in an otherwise successful HTTP reply re-queues the
                        // record with a 5 s retry; this path leaves tokenEmptyRetryCount
                        // unchanged.
                        if (apiResponse != null && apiResponse.code == 5003) {
                            Log.w(TAG, "Token 过期（业务code=5003），重新入队等待登录刷新: " + data.getAdUniqueId());
                            pendingBehaviors.add(data);
                            scheduleRetryFlush();
                            return;
                        }
                    } catch (Exception e) {
                        // A body that cannot be parsed into AdApiResponse falls through and is
                        // treated as delivered, so the record is not re-queued.
                        Log.w(TAG, "解析响应业务code失败，按成功处理", e);
                    }
                    Log.d(TAG, "上报成功：" + data.getAdUniqueId());
                    Log.d(TAG, "响应结果：" + response);
                }

                @Override
                public void onError(int code, String error) {
                    Log.e(TAG, "服务器返回错误：" + code + " - " + error);
                    // 错误数据重新入队，等待下次 flush 重试
                    Log.e(TAG, "错误数据，重新入队等待重试：" + data.getAdUniqueId());
                    // No retry is scheduled here; the record waits for the next 30 s periodic
                    // flush or for a quick flush triggered by a later trackAdBehavior call.
                    pendingBehaviors.add(data);
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "上报失败，稍后重试", e);
                    Log.e(TAG, "失败数据：" + data.getAdUniqueId());
                    // As on the error path, the record goes back into the queue and is sent by
                    // whichever flush runs next.
                    pendingBehaviors.add(data);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while serializing or starting the request are only logged; the
            // record is not put back into the queue.
            Log.e(TAG, "网络发送异常", e);
        }
    }

    private void scheduleRetryFlush() {
        // flushHandler is null before init, and in that case nothing is scheduled and the
        // re-queued record waits for a later explicit flush.
        if (flushHandler != null) {
            // A pending 500 ms quick flush is replaced by a 5 s one, so a missing token is not
            // polled twice a second.
            flushHandler.removeCallbacks(quickFlushRunnable);
            flushHandler.postDelayed(quickFlushRunnable, TOKEN_WAIT_RETRY_MS);
            Log.d(TAG, "已安排 " + (TOKEN_WAIT_RETRY_MS / 1000) + " 秒后重试上报");
        }
    }

    public void savePendingBehaviors() {}

    public static AdBehaviorTracker getInstance() {
        if (INSTANCE == null) {
            synchronized (AdBehaviorTracker.class) {
                if (INSTANCE == null) INSTANCE = new AdBehaviorTracker();
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept because it outlives any activity that calls init, and it
        // is later passed to TokenManager.
        this.context = context.getApplicationContext();
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With a main-looper handler, every scheduled flush runs on the main thread.
        this.flushHandler = new Handler(Looper.getMainLooper());
        startPeriodicFlush();
        Log.i(TAG, "广告行为埋点管理器初始化完成 (去重保护模式)");
    }

    private void startPeriodicFlush() {
        // The runnable reposts itself after each run, giving a flush every 30 s; the first one
        // comes 30 s after init, not immediately.
        flushRunnable = () -> {
            flushPendingBehaviors();
            flushHandler.postDelayed(flushRunnable, FLUSH_INTERVAL);
        };
        flushHandler.postDelayed(flushRunnable, FLUSH_INTERVAL);
    }

    private void stopPeriodicFlush() {
        // A null token removes every pending callback on this handler: the periodic runnable and
        // any quick or retry flush alike.
        if (flushHandler != null) flushHandler.removeCallbacksAndMessages(null);
    }

    public void cleanup() {
        stopPeriodicFlush();
        // After the timers are removed, one last pass hands everything still queued to
        // sendToRemote.
        flushPendingBehaviors();
    }

    public static class AdApiResponse {
        /**
         * Only code is inspected, against 5003; message is parsed but not read here.
         */
        @SerializedName("code") public int code;
        @SerializedName("message") public String message;
    }
}
