/*
 * Records user behavior events and posts each one as JSON to a tracking endpoint straight away.
 * Callers use the singleton from getInstance, call init once with a Context, then call
 * trackBehavior or its shortcuts trackUserClick and trackAppStart. Each call builds a BehaviorData
 * stamped with the current session ID and hands it to sendBehaviorData, which needs a token from
 * TokenManager before it posts through HttpUtil. init also loads any list saved in
 * SharedPreferences into pendingBehaviors and starts a main-looper Handler loop that checks that
 * list every 10 seconds. The nested enums supply the strings that go into the payload.
 */
package com.priratra.chengziqipao.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.priratra.chengziqipao.api.manager.TokenManager
import com.priratra.chengziqipao.api.util.HttpUtil
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 用户行为埋点管理器（单例类）
 * 每条行为直接上报，同时启动定时检查（间隔10000ms）
 * 待发送数据可持久化到 SharedPreferences，初始化时恢复
 */
class UserBehaviorTracker private constructor() {

    /**
     * Set in init and read by sendBehaviorData, so tracking before init throws inside that
     * method's try block, and the event is only logged as an error.
     */
    private lateinit var context: Context
    private lateinit var sharedPreferences: SharedPreferences
    
    /**
     * Stays empty until init calls startNewSession, and each init call replaces it with a fresh
     * random UUID.
     */
    private var currentSessionId: String = ""
    private var sessionStartTime: Long = 0
    
    // 渐进式上报定时器相关
    private lateinit var flushHandler: android.os.Handler
    /**
     * Starts as a no-op so that removeCallbacks in stopPeriodicFlush always has a non-null target;
     * startPeriodicFlush replaces it with the self-reposting check.
     */
    private var flushRunnable: Runnable = Runnable { }
    
    // 缓存队列：存储待上传的行为数据
    private lateinit var pendingBehaviors: MutableList<BehaviorData>

    companion object {
        private const val TAG = "UserBehaviorTracker"

        // 基础配置
        private const val PREFS_NAME = "user_behavior_prefs"
        // The pending list is stored under this key as a single Gson JSON array string.
        private const val KEY_PENDING_BEHAVIORS = "pending_behaviors"

        private const val BATCH_SIZE = 3
        private const val TRACKING_URL = "https://tracking.example/api/novel/behavior/add"

        private const val FLUSH_INTERVAL = 10000L     // 定时间隔：10000ms（每10秒检查一次队列）
        
        // @Volatile makes the write inside the synchronized block visible to the unsynchronized
        // first read on other threads.
        @Volatile
        private var INSTANCE: UserBehaviorTracker? = null
        
        @JvmStatic
        fun getInstance(): UserBehaviorTracker {
            // Double-checked locking: the second null check inside synchronized stops two threads
            // that both saw null from each building an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserBehaviorTracker().also { INSTANCE = it }
            }
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call because that class is not thread-safe. The output
     * is local time to the second in the pattern yyyy-MM-dd HH:mm:ss, and on any exception the raw
     * millisecond count is returned as text.
     */
    private fun formatTime(timestamp: Long): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            sdf.format(Date(timestamp))
        } catch (e: Exception) {
            Log.e(TAG, "格式化时间异常", e)
            timestamp.toString()
        }
    }

    /**
     * 恢复 SharedPreferences 中的待上传数据
     * 初始化时调用
     */
    private fun restorePendingBehaviors() {
        try {
            val pendingJson = sharedPreferences.getString(KEY_PENDING_BEHAVIORS, null)
            if (!pendingJson.isNullOrEmpty()) {
                val gson = Gson()
                val type = object : TypeToken<MutableList<BehaviorData>>() {}.type
                // Parsing happens before clear(), so a malformed string throws into the catch and
                // leaves the current list unchanged; an absent or empty string skips the restore
                // entirely.
                val restoredList: MutableList<BehaviorData> = gson.fromJson(pendingJson, type)
                pendingBehaviors.clear()
                pendingBehaviors.addAll(restoredList)
                Log.d(TAG, "恢复了 ${pendingBehaviors.size} 条未发送的埋点数据")
            }
        } catch (e: Exception) {
            Log.e(TAG, "恢复待发送数据异常", e)
        }
    }

    /**
     * 保存待上传数据到 SharedPreferences
     */
    private fun savePendingBehaviors() {
        try {
            val gson = Gson()
            // Serializes the whole list as one JSON array; apply() writes asynchronously, so the
            // stored copy can briefly lag the in-memory list.
            val json = gson.toJson(pendingBehaviors)
            sharedPreferences.edit().putString(KEY_PENDING_BEHAVIORS, json).apply()
            Log.d(TAG, "待发送数据已保存到 SharedPreferences")
        } catch (e: Exception) {
            Log.e(TAG, "保存待发送数据异常", e)
        }
    }

    /**
     * 新上报逻辑：每条行为独立发送，不再进入队列批量上报
     */
    private fun sendBehaviorData(behavior: BehaviorData) {
            try {
                Log.d(TAG, "=== 开始上报埋点数据 ===")
                
                // 构建JSON格式的请求体
                val gson = Gson()
                val currentBatch = behavior
                // By default Gson leaves out null fields, so only the properties that were set are
                // sent, while duration and status always go out, as 0 unless set.
                val jsonData = gson.toJson(currentBatch)
                
                Log.d(TAG, "上报数据详情：$jsonData")
                
                val tokenManager = TokenManager.getInstance(context)
                val authorization = tokenManager.getToken()
                // With no token the event is dropped: the method returns before any request and
                // the event is not added to pendingBehaviors, so it is never tried again.
                if (authorization.isNullOrEmpty()) {
                    Log.w(TAG, "未获取到有效 Token，取消本次上报（未登录态后端会拒绝）")
                    return
                }
                
                // The server's outcome arrives only through this callback; the completion log
                // after this call marks only that postJsonWithToken returned.
                HttpUtil.postJsonWithToken(
                    TRACKING_URL,
                    jsonData,
                    authorization,
                    object : HttpUtil.HttpCallback {
                        override fun onSuccess(response: String) {

                            Log.d(TAG, "埋点响应原始体：$response")

                            try {
                                val jsonObject = JSONObject(response)
                                // The opt getters fall back to -1, an empty string and false when
                                // a key is missing or cannot be converted, so a body like
                                // {"code":0} logs code=0 and then the data=false warning.
                                val code = jsonObject.optInt("code", -1)
                                val message = jsonObject.optString("message", "")
                                val dataFlag = jsonObject.optBoolean("data", false)

                                Log.d(TAG, "埋点数据发送成功：code=$code, message='$message', data=$dataFlag")

                                if (!dataFlag) {
                                    Log.w(TAG, "后端返回 data=false（code=$code, message='$message'），本次埋点可能未入库，请据此排查")
                                }
                            } catch (e: Exception) {
                                // 响应体无法解析时打印原始响应
                                Log.d(TAG, "埋点数据发送成功（响应解析失败，原始响应）：$response")
                            }
                        }
                        
                        // Both error paths only log, and neither stores the event for a later
                        // attempt.
                        override fun onError(code: Int, message: String) {
                            Log.e(TAG, "埋点数据发送失败：$code - $message")
                        }
                        
                        override fun onFailure(e: Exception) {
                            Log.e(TAG, "发送埋点数据失败", e)
                        }
                    }
                )
                
                Log.d(TAG, "=== 埋点数据上报完成 ===")
            } catch (e: Exception) {
                Log.e(TAG, "处理埋点数据异常", e)
            }
    }

    /**
     * Kept as a public method that only logs; the periodic runnable still calls it whenever
     * pendingBehaviors is non-empty.
     */
    @Deprecated("数据直接上报")
    fun flushPendingBehaviors() {
        Log.d(TAG, "flushPendingBehaviors 已废弃，数据直接上报")
    }

    /**
     * 开始新的用户会话
     */
    private fun startNewSession() {
        currentSessionId = UUID.randomUUID().toString()
        sessionStartTime = System.currentTimeMillis()
        Log.d(TAG, "开始新的用户会话：$currentSessionId")
    }
    
    /**
     * 启动渐进式上报定时器
     * 定期检查待发送队列（每 FLUSH_INTERVAL 毫秒执行一次）
     */
    private fun startPeriodicFlush() {
        // The runnable reposts itself after each run, so once started the check repeats every
        // FLUSH_INTERVAL on the main looper until stopPeriodicFlush removes it. The first check
        // comes one interval after the start, not at once.
        flushRunnable = Runnable {
            // 检查队列中积压的数据
            if (pendingBehaviors.isNotEmpty()) {
                Log.d(TAG, "定时检查：队列中有 ${pendingBehaviors.size} 条数据待发送")
                flushPendingBehaviors()
            }
            // 递归调度下一次检查
            flushHandler.postDelayed(flushRunnable, FLUSH_INTERVAL)
        }
        flushHandler.postDelayed(flushRunnable, FLUSH_INTERVAL)
        Log.d(TAG, "启动定时发送机制，间隔：${FLUSH_INTERVAL}ms")
    }
    
    /**
     * 停止渐进式上报定时器
     */
    private fun stopPeriodicFlush() {
        // The isInitialized guard lets this run before init without an
        // UninitializedPropertyAccessException; removeCallbacks drops only the runnable currently
        // held in flushRunnable.
        if (::flushHandler.isInitialized) {
            flushHandler.removeCallbacks(flushRunnable)
            Log.d(TAG, "停止定时发送机制")
        }
    }

    /**
     * 记录用户行为
     */
    fun trackBehavior(
        triggerPoint: TriggerPoint,
        behaviorModule: BehaviorModule,
        behaviorType: BehaviorType,
        behaviorTarget: String?,
        behaviorTargetType: BehaviorTargetType?,
        contentName: String?,
        contentDetail: String?,
        startTime: String?,
        endTime: String?,
        referer: String?,
        behaviorDetail: Map<String, Any>?
    ) {
        // When startTime is null it defaults to the current time through formatTime, and endTime
        // stays null unless given. Enum arguments are stored by their value strings, so
        // BehaviorModule.STORE becomes "bookstore".
        val behaviorData = BehaviorData(
            triggerPoint = triggerPoint.value,
            behaviorModule = behaviorModule.value,
            behaviorType = behaviorType.value,
            behaviorTarget = behaviorTarget,
            behaviorTargetType = behaviorTargetType?.value,
            contentName = contentName,
            contentDetail = contentDetail,
            startTime = startTime ?: formatTime(System.currentTimeMillis()),
            endTime = endTime,
            referer = referer,
            behaviorDetail = behaviorDetail,
            sessionId = currentSessionId
        )

        Log.d(TAG, "记录用户行为：$behaviorData")
        // The event is sent at once and never enters pendingBehaviors.
        sendBehaviorData(behaviorData)
    }

    /**
     * 初始化
     */
    fun init(context: Context) {
        // Only the application context is kept, so this long-lived singleton does not hold on to
        // an Activity that was passed in.
        this.context = context.applicationContext
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The list must exist before restorePendingBehaviors fills it, and flushHandler must be
        // set before startPeriodicFlush posts to it. A second init call starts a new session with
        // a fresh list.
        this.pendingBehaviors = mutableListOf()
        startNewSession()
        restorePendingBehaviors()
        // 初始化定时发送机制
        this.flushHandler = android.os.Handler(android.os.Looper.getMainLooper())
        startPeriodicFlush()
        Log.d(TAG, "用户行为埋点管理器初始化完成，批量大小：$BATCH_SIZE, 定时间隔：${FLUSH_INTERVAL}ms")
    }

    fun trackUserClick(
        triggerPoint: TriggerPoint,
        behaviorModule: BehaviorModule,
        behaviorTarget: String,
        contentName: String
    ) {
        trackBehavior(
            triggerPoint = triggerPoint,
            behaviorModule = behaviorModule,
            behaviorType = BehaviorType.USER_CLICK,
            behaviorTarget = behaviorTarget,
            behaviorTargetType = null,
            contentName = contentName,
            contentDetail = null,
            startTime = null,
            endTime = null,
            referer = null,
            behaviorDetail = null
        )
    }

    @JvmOverloads
    fun trackAppStart(triggerPoint: TriggerPoint, contentName: String? = null) {
        trackBehavior(
            triggerPoint = triggerPoint,
            behaviorModule = BehaviorModule.OTHER,
            behaviorType = BehaviorType.APP_START,
            behaviorTarget = null,
            behaviorTargetType = null,
            contentName = contentName,
            contentDetail = null,
            startTime = null,
            endTime = null,
            referer = null,
            behaviorDetail = null
        )
    }

    /**
     * 数据类定义
     */
    data class BehaviorData(
        @SerializedName("triggerPoint") var triggerPoint: String? = null,
        @SerializedName("behaviorModule") var behaviorModule: String? = null,
        @SerializedName("behaviorType") var behaviorType: String? = null,
        @SerializedName("behaviorTarget") var behaviorTarget: String? = null,
        @SerializedName("behaviorTargetType") var behaviorTargetType: String? = null,
        @SerializedName("contentName") var contentName: String? = null,
        @SerializedName("contentDetail") var contentDetail: String? = null,
        @SerializedName("startTime") var startTime: String? = null,
        @SerializedName("endTime") var endTime: String? = null,
        @SerializedName("referer") var referer: String? = null,
        @SerializedName("behaviorDetail") var behaviorDetail: Map<String, Any>? = null,
        @SerializedName("sessionId") var sessionId: String? = null,
        @SerializedName("duration") var duration: Long = 0,
        @SerializedName("status") var status: Int = 0,
        @SerializedName("errorMessage") var errorMessage: String? = null
    )

    /**
     * The value is written to the payload's behaviorType. APP_CLOSE, USER_INTO and USER_CLOSE have
     * no shortcut method here and are reachable only through trackBehavior.
     */
    enum class BehaviorType(val value: String) {
        APP_START("appStart"),
        APP_CLOSE("appClose"),
        USER_INTO("userInto"),
        USER_CLICK("userClick"),
        USER_CLOSE("userClose")
    }

    /**
     * Constant names differ from the values sent: SETTINGS sends "setting" and OTHER sends
     * "novel-other".
     */
    enum class BehaviorModule(val value: String) {
        BOOKSHELF("bookshelf"),
        STORE("bookstore"),
        SETTINGS("setting"),
        OTHER("novel-other")
    }

    enum class BehaviorTargetType(val value: String) {
        PAGE("page"),
        PRODUCT("product"),
        CONTENT("content"),
        AD("ad")
    }

/**
 * 触发点枚举
 */
enum class TriggerPoint(val value: String, val description: String) {
    /**
     * Declared inside UserBehaviorTracker, so it is referenced as
     * UserBehaviorTracker.TriggerPoint. value goes into the payload's triggerPoint, and
     * description is a label that this class never reads.
     */
    USER_INFO_PREAD_PAGE2("userIntoPreAdPage", "进入前置广告页面"),
    APP_START_APP_PAGE("appStartAppPage", "APP启动次数"),
    
    NOVEL_COLD_START("novelColdStart", "冷启动"),
    NOVEL_HOT_START("novelHotStart", "热启动"),
    NOVEL_SEARCH_BOX("novelSearchBox", "搜索框"),
    NOVEL_TODAY_RECOMMEND("novelTodayRecommend", "推荐"),
    NOVEL_BOY("novelBoy", "男生"),
    NOVEL_GIRL("novelGirl", "女生"),
    NOVEL_BOOK_SHELF("novelBookShelf", "书架"),
    NOVEL_STORE("novelStore", "看书"),
    NOVEL_RANKING("novelRanking", "新书"),
    NOVEL_SEARCH_PAGE("novelSearchPage", "搜索页面"),
    NOVEL_HISTORY("novelHistory", "历史"),
    NOVEL_FAVORITE("novelFavorite", "收藏"),
    NOVEL_SETTINGS("novelSettings", "设置"),
    NOVEL_ABOUT_US("novelAboutUs", "关于我们"),

    READ_VIEW("readView", "阅读界面");

    companion object {
        /**
         * A linear search over values(), which copies the constant array on each call; a null or
         * unmatched string returns null.
         */
        fun fromValue(value: String?): TriggerPoint? {
            return values().find { it.value == value }
        }

    }
    }
}
