/*
 * Sets up the app process. Book and chapter caches are set up in every process. The main process
 * also loads local ad and welfare settings, starts a remote welfare-config fetch, and runs the
 * setup that collects device identifiers and logs in. Login is a chain of callbacks: a boxId
 * lookup, then token validation or a fresh login keyed by OAID, umid or neither, then a
 * system-info fetch that seeds the cached ad id and user ad config before the ad SDK is
 * initialised and placements are preloaded. Login flags, cached system info and the ad id are
 * static fields shared with other code through static accessors and run* bridges.
 */
package com.priratra.chengziqipao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import coil.ImageLoader;
import coil.ImageLoaderFactory;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;

import com.anythink.core.api.ATSDK;
import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.model.LoginResponse;
import com.priratra.chengziqipao.api.model.SystemInfoResponse;
import com.priratra.chengziqipao.api.service.SystemInfoService;
import com.priratra.chengziqipao.api.service.UserService;
import com.priratra.chengziqipao.utils.AdBehaviorTracker;
import com.priratra.chengziqipao.utils.DeviceIDManager;
import com.priratra.chengziqipao.utils.Tools;
import com.priratra.chengziqipao.utils.UserBehaviorTracker;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BookCacheKt;
import unnamed.AdUnitIdResolver;
import unnamed.ChapterCacheStore;
import unnamed.MainProcessInitializer;
import unnamed.TakuAdManager;

/**
 * Implementing ImageLoaderFactory lets Coil obtain its process-wide loader from newImageLoader on
 * this Application.
 */
public class MyApplication extends Application implements ImageLoaderFactory {

    private static final String TAG = "MyApplication";

    // ==================== 登录状态管理 ====================
    private static boolean hasLoggedIn = false;
    /**
     * triggerLogin sets this under loginLock before it sends the request, and both login callbacks
     * clear it. While it is true, any further triggerLogin call returns without sending a request.
     */
    private static boolean isLoginInProgress = false;
    /**
     * One monitor guards the check-then-set of hasLoggedIn and isLoginInProgress in triggerLogin,
     * and the token-path write of hasLoggedIn. getLoginLock exposes it so other code can
     * synchronise on the same object.
     */
    private static final Object loginLock = new Object();
    
    // ==================== 隐私敏感SDK初始化状态管理 ====================
    private boolean privacySensitiveInitialized = false;
    
    // ==================== 系统信息缓存 ====================
    private static SystemInfoResponse systemInfoResponse = null;
    /**
     * Ad id from the last system-info answer, or 0 until one arrives. Every login request sends
     * it, so a login made before the first system-info fetch finishes carries 0.
     */
    private static int cachedAdId = 0;
    /**
     * Assigned at the top of onCreate. Before that, getContext returns null.
     */
    private static MyApplication instance;
    
    // ==================== 前台 Activity 计数 ====================
    private int startedActivityCount = 0;
    
    /**
     * Returns the concrete Application rather than a plain Context, so callers can reach its
     * instance methods. It is null if called before onCreate.
     */
    public static MyApplication getContext() {
        return instance;
    }
    
    @Override
    public void onCreate() {
        // The framework requires super.onCreate before any other setup.
        super.onCreate();
        // Written first, so anything the initialisers below call can already reach the Application
        // through getContext.
        this.instance = this;

        // 1. 初始化书籍缓存，大文件迁移放到低优先级后台线程执行
        BookCacheKt.init(this);
        // init runs on the main thread before this thread starts, so the migration always sees an
        // initialised cache. Startup does not wait for the migration, and a failure is only
        // logged.
        Thread migrationThread = new Thread(() -> {
            try {
                BookCacheKt.migrateLargeCacheFiles();
            } catch (Exception e) {
                Log.e(TAG, "Failed to migrate large book cache", e);
            }
        }, "book-cache-migration");
        // Minimum priority keeps the migration from competing with UI and startup work for CPU.
        migrationThread.setPriority(Thread.MIN_PRIORITY);
        migrationThread.start();

        // 2. 初始化章节缓存
        try {
            // A failed chapter-cache init is logged rather than rethrown, so the app still starts.
            // It then runs without whatever that cache provides.
            ChapterCacheStore.Companion.init(this);
        } catch (Exception e) {
            Log.e(TAG, "初始化章节缓存失败", e);
        }

        // Non-main processes stop after the cache setup. A process whose name cannot be read
        // counts as main (see isMainProcess), so this block also runs in that case.
        if (isMainProcess()) {
            // Runs before the ad config load and the login chain below.
            MainProcessInitializer.INSTANCE.init(this);

            // 3. 隐私不敏感操作
            try {
                // Must run before getServerButtonCooldown below, which reads from AdConfig.
                // Otherwise the saved cooldown would come from AdConfig's state before the local
                // load.
                AdConfig.loadLocalConfig(this);
                Log.i(TAG, "本地广告配置加载完成");
            } catch (Exception e) {
                Log.e(TAG, "加载本地广告配置失败", e);
            }

            // 读取按钮冷却配置并保存到 SharedPreferences
            try {
                // The value is read right after the local load. It reflects the local or default
                // config, not the server config that is fetched a few lines later.
                int cooldown = AdConfig.getServerButtonCooldown();
                android.content.SharedPreferences adConfigPrefs =
                        getSharedPreferences("ad_config_prefs", Context.MODE_PRIVATE);
                // Written with apply, so the write to disk is asynchronous. The in-memory
                // SharedPreferences value is visible to readers at once.
                adConfigPrefs.edit().putInt("button_cooldown", cooldown).apply();
                Log.i(TAG, "按钮冷却配置已保存: " + cooldown + "秒");
            } catch (Exception e) {
                Log.e(TAG, "保存按钮冷却配置失败", e);
            }

            // 4. 启动时拉取服务端广告配置
            try {
                // The request is only started here. Its result is handled inside UserService and
                // does not need a login token.
                new com.priratra.chengziqipao.api.service.UserService(this).fetchAdConfig();
                Log.i(TAG, "已发起服务端广告配置拉取（启动即触发，无需登录）");
            } catch (Exception e) {
                Log.e(TAG, "启动拉取广告配置失败", e);
            }

            // 5. 在启动模式判断之前预填充 welfare 配置
            prepopulateWelfareConfigFromLocal();

            // Starts after the local prefill, so the remote answer, when it arrives, overwrites
            // maintab, AudioApi and NovelApi in the welfare_config_cache preferences.
            fetchWelfareConfigInBackground();

            // 6. 启动模式判断（statusType=3 时由 shared 模块 PreAdScreen 处理）
            handleLaunchMode();

            // The guard at the top of onPrivacyConsentGranted turns any later call from elsewhere
            // into a no-op once this call finishes.
            onPrivacyConsentGranted();
        }
    }
    
    /**
     * 初始化隐私敏感 SDK（仅在主进程执行一次）
     */
    public void onPrivacyConsentGranted() {
        // The flag is set only at the end of the method, after the lifecycle callbacks are
        // registered and the login flow has started.
        if (privacySensitiveInitialized) {
            Log.i(TAG, "隐私敏感SDK已初始化，跳过重复初始化");
            return;
        }
        
        // Returns without setting the flag, so a later call from the main process still runs the
        // full setup.
        if (!isMainProcess()) {
            return;
        }
        
        Log.i(TAG, "=== 开始初始化隐私敏感SDK ===");
        
        // 友盟预初始化（不上报，等调用 initUMConfigure 后才上报）
        try {
            String channelId = getString(R.string.channel);
            // The app key and channel come from string resources. Changing the channel resource
            // changes what the analytics SDK reports as well as the custom maps passed to the ad
            // SDK.
            UMConfigure.preInit(this, getString(R.string.um_appkey), channelId);
            Log.i(TAG, "友盟 SDK 预初始化完成（不上报），channel:" + channelId);
        } catch (Exception e) {
            Log.e(TAG, "友盟 SDK 预初始化失败", e);
        }
        
        // 启动设备ID收集
        try {
            // Starts identifier collection early. handleLogin and startLoginFlow later read the
            // OAID and boxId through DeviceIDManager.
            DeviceIDManager.startCollectDeviceId();
            Log.i(TAG, "设备ID收集已启动");
        } catch (Exception e) {
            Log.e(TAG, "设备ID收集启动失败", e);
        }

        // initTakuSDKAfterServerConfig runs once fetchSystemInfoAfterLogin has an answer or an
        // error. It is public so other code can call it.
        Log.i(TAG, "Taku SDK 初始化将延迟到服务端广告ID返回后执行");

        // 用户行为埋点初始化
        UserBehaviorTracker.getInstance().init(this);
        // Both trackers are initialised before trackAppStart below uses UserBehaviorTracker.
        AdBehaviorTracker.getInstance().init(this);

        // 跟踪APP启动行为（区分冷/热启动，基于是否首次启动判断）
        boolean isFirstLaunch = !getSharedPreferences("app_launch_prefs", Context.MODE_PRIVATE)
                .getBoolean("has_launched_before", false);
        // has_launched_before is missing on a first run and reads as false. The first run is
        // reported as a cold start and every later run as a hot start, because the flag is written
        // only after tracking.
        UserBehaviorTracker.TriggerPoint startTrigger = isFirstLaunch
                ? UserBehaviorTracker.TriggerPoint.NOVEL_COLD_START
                : UserBehaviorTracker.TriggerPoint.NOVEL_HOT_START;
        UserBehaviorTracker.getInstance().trackAppStart(startTrigger, "APP启动次数");
        if (isFirstLaunch) {
            getSharedPreferences("app_launch_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("has_launched_before", true).apply();
        }

        // Registered only once, because the guard above stops this method from running twice after
        // it completes.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Counts started but not yet stopped activities. A change from 0 to 1 means the
                // app came to the foreground, which triggers a preload of every ad type.
                startedActivityCount++;
                if (startedActivityCount == 1) {
                    // App 从后台回到前台，预加载所有广告
                    TakuAdManager.getInstance().preloadAds(MyApplication.this);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The clamp keeps an unmatched stop from pushing the count below zero. A negative
                // count would stop the next start from reaching 1 and would skip the foreground
                // preload.
                startedActivityCount = Math.max(0, startedActivityCount - 1);
                if (startedActivityCount == 0) {
                    // 所有 Activity 停止，清理广告缓存
                    TakuAdManager.getInstance().clearAdCaches();
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            // Fires on every resume, including moves between the app's own activities. Each resume
            // starts a new openApp thread.
            @Override public void onActivityResumed(Activity activity) {
                // 任意 Activity 恢复时异步调用 openApp 接口
                callOpenAppAsync();
            }
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });

        // Starts the asynchronous login chain. It returns at once, so the flag below is set before
        // login finishes.
        startLoginFlow();
        
        privacySensitiveInitialized = true;
        Log.i(TAG, "=== 隐私敏感SDK初始化完成 ===");
    }

    /**
     * 获取当前进程名
     */
    private String getCurrentProcessName() {
        // Finds this process by matching its pid against the running-process list and returns that
        // entry's name. Any exception, a missing service or no match returns null.
        try {
            int pid = android.os.Process.myPid();
            android.app.ActivityManager manager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                for (android.app.ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            // 忽略
        }
        return null;
    }
    
    /**
     * 判断当前进程是否是主进程
     */
    private boolean isMainProcess() {
        // Null is treated as main, so if the name lookup fails, main-process setup runs in every
        // process.
        String processName = getCurrentProcessName();
        // 如果无法获取进程名，默认认为是主进程（兼容性处理）
        // 否则检查进程名是否等于包名
        return processName == null || processName.equals(getPackageName());
    }

    /**
     * Login type is chosen from the identifier available: 0 with a valid OAID, 1 with only a umid,
     * and 2 with neither. The boxId is passed each time.
     */
    private void handleLogin() {
        DeviceIDManager.INSTANCE.getOaidAsync(new DeviceIDManager.OaidListener() {
            @Override
            public void onSuccess(String oaid) {
                Log.d(TAG, "getOaidAsync success: " + oaid);
                // An OAID that comes back but fails isValidIdentity is handled like an error, and
                // login falls back to the umid path.
                if (DeviceIDManager.isValidIdentity(oaid)) {
                    triggerLogin(oaid, null, DeviceIDManager.boxId, 0);
                } else {
                    fallbackToUmid();
                }
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "getOaidAsync error: " + error);
                fallbackToUmid();
            }
        });

    }

    /**
     * OAID 获取失败后，兜底初始化友盟获取 umID
     */
    private void fallbackToUmid() {
        Log.i(TAG, "OAID 获取失败，初始化友盟获取 umID");
        // The analytics SDK is fully initialised here, before the umid is requested from
        // DeviceIDManager.
        DeviceIDManager.initUMConfigure();
        DeviceIDManager.getUmidAsync(new DeviceIDManager.UmidListener() {
            @Override
            public void onSuccess(String umID) {
                Log.d(TAG, "getUmidAsync success: " + umID);
                // Login type 1 carries only the umid, with the OAID left null.
                triggerLogin(null, umID, DeviceIDManager.boxId, 1);
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "getUmidAsync error: " + error);
                // Even with no identifier at all, login still runs with type 2, so the chain
                // always reaches the system-info fetch.
                triggerLogin(null, null, DeviceIDManager.boxId, 2);
            }
        });
    }

    /**
     * 获取缓存的 OAID（若已获取）
     * @return OAID 字符串，如果未获取或获取失败则返回空字符串
     */
    public static String getCachedOaid() {
        // An empty string replaces null, so callers can concatenate or compare without a null
        // check.
        return DeviceIDManager.oaid != null ? DeviceIDManager.oaid : "";
    }

    /**
     * 启动模式判断
     * statusType=3 时由 shared 模块 PreAdScreen 处理
     */
    private void handleLaunchMode() {
        // Every branch only logs. Any launch-mode behaviour happens in other code, and this method
        // changes no state here beyond whatever Tools.shouldSkipPreAd may do.
        int statusType = AdConfig.getServerStatusType();
        Log.i(TAG, "当前启动模式 statusType: " + statusType);

        switch (statusType) {
            case 0: // 正常模式
            case 1: // 正常模式
                Log.i(TAG, "正常模式（statusType=" + statusType + "），直接进入主页");
                break;
            case 2: // 内置模式
                Log.i(TAG, "内置模式（statusType=2），广告页面内嵌");
                break;
            case 3: // 外置激励模式
                // Mode 3 checks the pre-ad cooldown, which fetchWelfareConfigInBackground saves
                // through Tools.savePreAdSkipMinutes.
                if (Tools.shouldSkipPreAd(this)) {
                    Log.i(TAG, "外置模式（statusType=3），但在冷却时间内，跳过外置广告直接进入主页");
                } else {
                    Log.i(TAG, "外置模式（statusType=3），由 shared 模块 PreAdScreen 处理");
                }
                break;
            default:
                Log.i(TAG, "未知模式（statusType=" + statusType + "），使用默认行为");
                break;
        }
    }

    private void startLoginFlow() {
        // Success and error both continue to the token check, so a failed boxId lookup never
        // blocks login. The boxId is later read directly from DeviceIDManager.boxId.
        DeviceIDManager.INSTANCE.getBoxIdAsync(new DeviceIDManager.SmRiskListener() {
            @Override
            public void onSuccess(String boxId) {
                Log.i(TAG, "数美 boxId 获取成功: " + boxId);
                runTokenCheckAndLogin(MyApplication.this);
            }

            @Override
            public void onError(String error) {
                Log.w(TAG, "数美 boxId 获取失败(" + error + ")，直接进入登录与广告初始化流程");
                runTokenCheckAndLogin(MyApplication.this);
            }
        });
    }

    /**
     * Token 校验并登录
     * 如果 token 存在，检验其有效性；有效则按 umInit 初始化友盟，无效则走完整登录流程
     * 如果 token 不存在，走完整登录流程
     */
    private void checkTokenAndLogin() {
        // A stored token is validated on the server. Success marks the user as logged in, fetches
        // user info and then system info. A failed check clears the token and starts a fresh
        // identifier-based login.
        TokenManager tokenManager = TokenManager.getInstance(this);
        String token = tokenManager.getToken();
        
        Log.d(TAG, "token: " + (token != null ? "存在" : "不存在"));
        
        // A null token and an empty token both take the fresh-login branch.
        if (token != null && !token.isEmpty()) {
            Log.i(TAG, "Token 存在，开始校验...");
            UserService userService = new UserService(this);
            userService.loginValidAndUmid(new UserService.LoginValidCallback() {
                @Override
                public void onSuccess(LoginResponse response) {
                    // Server flags in the response decide whether the analytics SDK is fully
                    // initialised. The same decision is made in triggerLogin.
                    Log.i(TAG, "✅ Token校验成功, showUserId: " + response.getShowUserId() + ", umInit: " + response.isUmInit());
                    
                    // 保存 uid 并发送广播
                    if (response.getShowUserId() != null && !response.getShowUserId().isEmpty()) {
                        // Stored under user_uid in the user_info preferences, the same key that
                        // triggerLogin writes. A missing or empty showUserId leaves any earlier
                        // value in place.
                        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("user_uid", response.getShowUserId()).apply();

                        // Other components listen for this action to refresh displayed user info.
                        // The extra carries the same id that was just saved.
                        Intent intent = new Intent("com.priratra.chengziqipao.USER_INFO_UPDATED");
                        intent.putExtra("user_uid", response.getShowUserId());
                        sendBroadcast(intent);
                    }

                    // 如果 umInit 为 true，初始化友盟
                    if (response.isUmInit()) {
                        Log.i(TAG, "Token校验 umInit=true，初始化友盟SDK");
                        // Only the server flag decides this step. The OAID path's full analytics
                        // init happens only when login falls back to the umid.
                        DeviceIDManager.initUMConfigure();
                    } else {
                        Log.i(TAG, "Token校验 umInit=false，不初始化友盟（扣量）");
                    }
                    
                    // 标记已登录
                    synchronized (loginLock) {
                        // Set under the lock, so a triggerLogin that runs at the same time sees it
                        // and skips a second login.
                        hasLoggedIn = true;
                    }
                    Log.i(TAG, "✅ hasLoggedIn 已设置为 true（Token校验方式）");
                    
                    // 调用获取用户信息接口
                    try {
                        // Failure to fetch user info is only logged. It does not undo the
                        // logged-in state or stop the system-info fetch below.
                        userService.findUserInfo(new UserService.FindUserInfoCallback() {
                            @Override
                            public void onSuccess(String message) {
                                Log.i(TAG, "✅ 用户信息获取成功（Token校验后）");
                            }

                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "获取用户信息失败（Token校验后）: " + error);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "获取用户信息异常: " + e.getMessage());
                    }
                    
                    // 成功后拉取系统信息
                    runFetchSystemInfo(MyApplication.this);
                }

                @Override
                public void onError(String error) {
                    Log.w(TAG, "Token校验失败(" + error + ")，清除Token并走完整登录流程");
                    // The token is cleared before retrying, so a later token check takes the
                    // fresh-login branch and does not reuse the rejected token.
                    TokenManager.getInstance(MyApplication.this).clearToken();
                    // Goes through the static bridge, because inside the anonymous callback this
                    // refers to the callback and not the Application.
                    runHandleLogin(MyApplication.this);
                }
            });
        } else {
            Log.i(TAG, "无有效 Token，开始登录");
            // With no token, login goes straight to the identifier chain: OAID first, then umid.
            handleLogin();
        }
    }

    /**
     * 触发登录
     */
    private void triggerLogin(String oaid, String umid, String boxId, int loginType) {
        // Both flags are checked and set under one lock, so two identifier callbacks arriving
        // together start a single request. Example: OAID and umid paths racing would see
        // isLoginInProgress already true on the second call.
        synchronized (loginLock) {
            if (hasLoggedIn) {
                Log.i(TAG, "已登录过，跳过重复登录");
                return;
            }
            if (isLoginInProgress) {
                Log.i(TAG, "登录正在进行中，跳过重复请求");
                return;
            }
            // Cleared in both callbacks below. hasLoggedIn stays false on failure, so a later
            // triggerLogin can retry.
            isLoginInProgress = true;

            Log.i(TAG, "发起登录 - oaid: " + oaid + ", umid: " + umid + ", boxId: " + boxId + ", loginType: " + loginType + ", cachedAdId: " + cachedAdId);
            UserService userService = new UserService(this);
            // cachedAdId is read at the moment of the call. On a first launch it is normally 0,
            // because system info is fetched only after login.
            userService.login(oaid, umid, boxId, loginType, cachedAdId, new UserService.LoginCallback() {
                @Override
                public void onSuccess(LoginResponse response) {
                    // Cleared first, so the flag is released even if later code in this callback
                    // throws.
                    isLoginInProgress = false;

                    // 保存用户信息到 SharedPreferences
                    if (response.getUid() != null && !response.getUid().isEmpty()) {
                        android.content.Context appContext = getApplicationContext();
                        android.content.SharedPreferences sp = appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        // The uid check decides whether anything is stored, but the value saved
                        // and broadcast is the show user id.
                        sp.edit()
                                .putString("user_uid", response.getShowUserId())
                                .apply();

                        // 发送广播通知用户信息已更新
                        Intent intent = new Intent("com.priratra.chengziqipao.USER_INFO_UPDATED");
                        intent.putExtra("user_uid", response.getShowUserId());
                        appContext.sendBroadcast(intent);

                        Log.i(TAG, "登录成功 - showUserId: " + response.getShowUserId());

                        // 如果 umInit 为 true，初始化友盟
                        if (response.isUmInit()) {
                            Log.i(TAG, "umInit=true，初始化友盟SDK");
                            DeviceIDManager.initUMConfigure();
                        } else {
                            Log.i(TAG, "umInit=false，不初始化友盟（扣量）");
                        }
                    } else {
                        Log.e(TAG, "登录失败 - UID 为空");
                    }

                    // Set for any successful response, including one whose uid was empty, so later
                    // login triggers are skipped.
                    hasLoggedIn = true;

                    // 调用获取用户信息接口
                    try {
                        userService.findUserInfo(new UserService.FindUserInfoCallback() {
                            @Override
                            public void onSuccess(String message) {
                                Log.i(TAG, "✅ 用户信息获取成功");
                            }

                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "获取用户信息失败: " + error);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "获取用户信息异常: " + e.getMessage());
                    }

                    // 成功后拉取系统信息
                    runFetchSystemInfo(MyApplication.this);
                }

                @Override
                public void onError(String error) {
                    isLoginInProgress = false;
                    // A failed login still fetches system info, so the ad SDK is initialised even
                    // without a logged-in user.
                    Log.e(TAG, "登录请求失败: " + error);

                    // 失败也调用系统信息接口
                    runFetchSystemInfo(MyApplication.this);
                }
            });
        }
    }

    /**
     * 在后台线程中通过反射调用 UserService 的 openApp 接口
     */
    private void callOpenAppAsync() {
        // Each call starts a new thread and creates a new UserService. The method is looked up by
        // name with getDeclaredMethod, and setAccessible allows it even if it is not public. If
        // the method is renamed, the call fails at run time and is only logged.
        new Thread(() -> {
            try {
                com.priratra.chengziqipao.api.service.UserService userService =
                        new com.priratra.chengziqipao.api.service.UserService(MyApplication.this);
                java.lang.reflect.Method method =
                        com.priratra.chengziqipao.api.service.UserService.class
                                .getDeclaredMethod("callOpenAppAfterLogin");
                method.setAccessible(true);
                method.invoke(userService);
            } catch (Exception e) {
                Log.e(TAG, "调用打开 APP 接口失败", e);
            }
        }).start();
    }

    /**
     * 登录流程结束后拉取系统信息
     */
    private void fetchSystemInfoAfterLogin() {
        // In most outcomes the ad SDK is initialised: success with data, an error callback, or an
        // exception thrown while the request is set up. A success whose response or data is null
        // returns before that call.
        try {
            SystemInfoService systemInfoService = new SystemInfoService(this);
            systemInfoService.getSystemInfo(new SystemInfoService.SystemInfoCallback() {
                @Override
                public void onSuccess(SystemInfoResponse response) {
                    // 缓存系统信息（无论用户类型，用于后续判断）
                    cacheSystemInfoResponse(response);
                    
                    // The response is cached before this check, so hasSystemInfo can be true even
                    // when the response has no data.
                    if (response == null || response.getData() == null) {
                        return;
                    }
                    
                    // 缓存广告 ID
                    if (response.getData().getAd() != null) {
                        // Updates the id sent with later login requests. A system-info answer
                        // without an ad object keeps the previous value, which is 0 on a first
                        // run.
                        setCachedAdId(response.getData().getAd().getId());
                        Log.i(TAG, "获取到广告 ID: " + getCachedAdId());
                    }
                    
                    // 更新用户广告配置：优先使用普通用户配置，为空时使用会员配置
                    SystemInfoResponse.UserAdConfig userAdConfig;
                    // Normal-user config takes priority. Example: normal null and member present
                    // means the member config is applied, and both null leaves AdConfig unchanged.
                    userAdConfig = response.getData().getUserAdConfigNormal();
                    if(userAdConfig == null){
                        userAdConfig = response.getData().getUserAdConfigMember();
                    }
                    if (userAdConfig != null) {
                        AdConfig.setCurrentUserAdConfig(userAdConfig);
                        Log.i(TAG, "用户广告配置已设置 (userType=" + userAdConfig.getUserType() + ")");
                    } else {
                        Log.w(TAG, "⚠️ userAdConfigNormal 和 userAdConfigMember 均为 null，广告配置将使用默认值");
                    }

                    // 服务端广告ID已下发，初始化 Taku SDK
                    initTakuSDKAfterServerConfig();
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "获取系统信息失败: " + error);

                    // 失败也初始化 Taku SDK
                    initTakuSDKAfterServerConfig();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "获取系统信息异常", e);

            // 初始化 Taku SDK（失败也初始化）
            initTakuSDKAfterServerConfig();
        }
    }

    /**
     * 在服务端广告ID下发后初始化 Taku SDK
     */
    public void initTakuSDKAfterServerConfig() {
        // Nothing here stops repeat runs. Every system-info outcome calls it, so each call
        // re-applies the channel maps, calls initSdk again and requests new preloads.
        Log.i(TAG, "=== 开始 Taku SDK 初始化（服务端广告ID已就绪） ===");
        
        try {
            // Taku SDK 初始化
            String normalRewardPlacement = AdUnitIdResolver.getInterstitialPlacementId(this);
            String incentiveRewardPlacement = AdUnitIdResolver.getRewardedPlacementId(this);

            // 渠道配置
            Map<String, Object> customMap = new HashMap<>();
            // One map carries channel and sub-channel. It is applied SDK-wide and also to the
            // rewarded placement.
            customMap.put("channel", getContext().getString(R.string.channel));
            customMap.put("sub_channel", getContext().getString(R.string.sub_channel_id));
            // 初始化渠道配置（SDK 全局级别）
            ATSDK.initCustomMap(customMap);
            // 激励视频广告位同时设置 Placement 级别的渠道参数
            ATSDK.initPlacementCustomMap(incentiveRewardPlacement, customMap);

            // initSdk runs before the splash, interstitial and rewarded loads below.
            TakuAdManager.getInstance().initSdk(this);
            Log.w("AD_FLOW", "Manual load coordinator active. Confirm Taku backend auto-request is disabled for rewarded and interstitial placements.");
            // 预加载开屏广告
            TakuAdManager.getInstance().preloadSplashAd(this);
            
            // 预加载插屏广告
            String nscqInterstitialId = normalRewardPlacement;
            // A null or empty placement id skips that preload with a warning. The rest of the
            // setup continues.
            if (nscqInterstitialId != null && !nscqInterstitialId.isEmpty()) {
                TakuAdManager.getInstance().loadInterstitialAd(this, nscqInterstitialId, TakuAdManager.AdTriggerEvent.SDK_INIT_SUCCESS);
                Log.i(TAG, "已预加载插屏广告，placementId: " + nscqInterstitialId);
            } else {
                Log.w(TAG, "插屏广告 placementId 为空，无法预加载");
            }
            
            // 预加载激励视频广告
            String nscqRewardId = incentiveRewardPlacement;
            // The rewarded id here is the same one given placement-level custom data above.
            if (nscqRewardId != null && !nscqRewardId.isEmpty()) {
                TakuAdManager.getInstance().loadRewardedAd(this, nscqRewardId, TakuAdManager.AdTriggerEvent.SDK_INIT_SUCCESS);
                Log.i(TAG, "已预加载激励视频广告，placementId: " + nscqRewardId);
            } else {
                Log.w(TAG, "激励视频广告 placementId 为空，无法预加载");
            }

            
        } catch (Exception e) {
            Log.e(TAG, "Taku SDK 初始化失败", e);
        }

    }

    /**
     * 获取系统信息缓存
     */
    public static SystemInfoResponse getSystemInfoResponse() {
        // Holds the last response given to cacheSystemInfoResponse or setSystemInfoResponse, or
        // null before any fetch has answered.
        return systemInfoResponse;
    }

    /**
     * 判断系统信息是否已缓存
     * @return true: 已缓存, false: 未缓存
     */
    public static boolean hasSystemInfo() {
        // True once any response object has been cached, even one whose data is null.
        return systemInfoResponse != null;
    }
    
    /**
     * 获取缓存的广告 ID
     * @return 广告 ID, 未获取到返回 0
     */
    public static int getCachedAdId() {
        // Reads the static field with no lock. Callers get 0 before the first system-info answer
        // with an ad id.
        return cachedAdId;
    }

    /**
     * 设置缓存的广告 ID
     */
    public static void setCachedAdId(int adId) {
        // Also written from the system-info callback. The next triggerLogin picks up whatever
        // value is stored at that moment.
        cachedAdId = adId;
    }

    /**
     * 设置登录状态
     */
    public static void setHasLoggedIn(boolean loggedIn) {
        // Writes the flag without taking loginLock.
        hasLoggedIn = loggedIn;
    }
    
    /**
     * 设置登录进行中状态
     */
    public static void setLoginInProgress(boolean inProgress) {
        // Like setHasLoggedIn, this writes without the lock. Setting it true blocks triggerLogin
        // until something clears it.
        isLoginInProgress = inProgress;
    }
    
    /**
     * 缓存系统信息
     */
    public static void cacheSystemInfoResponse(SystemInfoResponse response) {
        // Writes the same field as setSystemInfoResponse. The two methods have the same effect.
        systemInfoResponse = response;
    }
    
    /**
     * 设置系统信息缓存
     */
    public static void setSystemInfoResponse(SystemInfoResponse response) {
        // Same effect as cacheSystemInfoResponse.
        systemInfoResponse = response;
    }
    
    /**
     * 获取登录锁对象
     * @return 登录锁 Object
     */
    public static Object getLoginLock() {
        // Code that also touches hasLoggedIn or isLoginInProgress should synchronise on this
        // object to stay consistent with triggerLogin.
        return loginLock;
    }

    /**
     * 获取启动 Activity 计数
     */
    public static int getStartedActivityCount(MyApplication app) {
        // Reads the counter that the lifecycle callbacks keep. It is a per-instance value, so the
        // Application must be passed in.
        return app.startedActivityCount;
    }

    /**
     * 设置启动 Activity 计数
     */
    public static void setStartedActivityCount(MyApplication app, int count) {
        // Overwriting the count changes when the callbacks detect the next foreground change
        // (count reaching 1) or background change (count reaching 0).
        app.startedActivityCount = count;
    }

    /**
     * The run* methods are static bridges to private instance methods. Callbacks and outside code
     * use them to reach behaviour through an explicit Application reference.
     */
    public static void runFallbackToUmid(MyApplication app) {
        app.fallbackToUmid();
    }

    public static void runDefaultAdSwitchFallback(MyApplication app) {
        app.applyDefaultAdSwitchFallback();
    }

    public static void runWelfareAdSwitchFallback(MyApplication app) {
        app.applyWelfareAdSwitchFallback();
    }

    /**
     * Used by both login callbacks and the token path, so system info is fetched after every login
     * outcome.
     */
    public static void runFetchSystemInfo(MyApplication app) {
        app.fetchSystemInfoAfterLogin();
    }

    public static void runTriggerLogin(MyApplication app, String oaid, String umid, String boxId, int loginType) {
        app.triggerLogin(oaid, umid, boxId, loginType);
    }

    public static void runHandleLogin(MyApplication app) {
        app.handleLogin();
    }

    /**
     * Entry point for the token-or-login decision. startLoginFlow uses it from both boxId
     * callbacks.
     */
    public static void runTokenCheckAndLogin(MyApplication app) {
        app.checkTokenAndLogin();
    }

    /**
     * 设置福利广告开关：优先读取缓存值，无缓存时读取本地 welfare.json
     */
    private void applyWelfareAdSwitchFallback() {
        // Cached switches take priority, and -1 for the splash key marks an empty cache. Example:
        // if splash is cached as 0 and reward is missing, reward becomes 1 and the asset is never
        // read.
        SharedPreferences pref = getSharedPreferences("welfare_ad_config", MODE_PRIVATE);
        int cachedSplash = pref.getInt("welfare_splash_ad", -1);
        if (cachedSplash != -1) {
            // These defaults of 1 apply only when the splash key exists but a sibling key does
            // not.
            int cachedReward  = pref.getInt("welfare_reward_ad",  1);
            int cachedBanner  = pref.getInt("welfare_banner_ad",  1);
            int cachedFeed    = pref.getInt("welfare_feed_ad",    1);
            int cachedInter   = pref.getInt("welfare_inter_ad",   1);

            Log.i(TAG, "从缓存读取福利广告开关: inter=" + cachedInter
                    + ", feed=" + cachedFeed + ", banner=" + cachedBanner
                    + ", reward=" + cachedReward + ", splash=" + cachedSplash);
            AdConfig.setWelfareSplashAdValue(cachedSplash);
            AdConfig.setWelfareRewardAdValue(cachedReward);
            AdConfig.setWelfareBannerAdValue(cachedBanner);
            AdConfig.setWelfareFeedAdValue(cachedFeed);
            AdConfig.setWelfareInterAdValue(cachedInter);
            return;
        }

        try {
            // The whole asset is read in one go, into a buffer sized by available().
            InputStream is = getAssets().open("welfare.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String jsonString = new String(buffer, "UTF-8");
            JSONObject bkConfig = new JSONObject(jsonString);

            String channelStr = getString(R.string.channel);
            String subChannelIdStr = getString(R.string.sub_channel_id);
            // An empty channel resource means 1. A non-numeric value throws, and the catch below
            // then applies the all-off defaults.
            int channel = channelStr.isEmpty() ? 1 : Integer.parseInt(channelStr);
            int subChannelId = subChannelIdStr.isEmpty() ? 1 : Integer.parseInt(subChannelIdStr);

            // Tools.matchWelfareConfig chooses the entry for this channel and sub-channel. If
            // nothing matches, the all-off defaults apply.
            JSONObject config = Tools.matchWelfareConfig(bkConfig, channel, subChannelId);
            if (config != null) {
                // Splash defaults to off, while the other switches default to on when the entry
                // lacks their key.
                int configSplash = config.optInt("splashAd", 0);
                int cachedReward = config.optInt("rewardAd", 1);
                int cachedBanner = config.optInt("bannerAd", 1);
                int cachedFeed   = config.optInt("feedAd", 1);
                int cachedInter  = config.optInt("interAd", 1);

                Log.i(TAG, "从本地 welfare.json 读取广告开关: inter=" + cachedInter
                        + ", feed=" + cachedFeed + ", banner=" + cachedBanner
                        + ", reward=" + cachedReward + ", splash=" + configSplash);

                AdConfig.setWelfareSplashAdValue(configSplash);
                AdConfig.setWelfareRewardAdValue(cachedReward);
                AdConfig.setWelfareBannerAdValue(cachedBanner);
                AdConfig.setWelfareFeedAdValue(cachedFeed);
                AdConfig.setWelfareInterAdValue(cachedInter);
            } else {
                Log.w(TAG, "本地 welfare.json 中未找到匹配配置，使用默认值");
                // Having no matching entry is treated like a read failure: every switch is turned
                // off.
                applyDefaultAdSwitchFallback();
            }
        } catch (Exception e) {
            Log.e(TAG, "读取本地 welfare.json 失败: " + e.getMessage(), e);
            applyDefaultAdSwitchFallback();
        }
    }

    private void applyDefaultAdSwitchFallback() {
        // The interstitial switch is turned off too. The global splash switch is turned off, and
        // nothing in this file turns it back on.
        AdConfig.setWelfareSplashAdValue(0);
        // Each welfare switch is set to 0, whatever the cache or the asset held.
        AdConfig.setWelfareRewardAdValue(0);
        AdConfig.setWelfareBannerAdValue(0);
        AdConfig.setWelfareFeedAdValue(0);
        AdConfig.setWelfareInterAdValue(0);
        // 关闭开屏广告总开关
        AdConfig.ENABLE_SPLASH_ADS = false;
        Log.i(TAG, "使用保守默认值：所有福利控制广告已关闭");
    }

    /**
     * 后台异步获取福利配置
     */
    private void fetchWelfareConfigInBackground() {
        // Fixed remote address. Its answer overrides local welfare settings for this run and,
        // through the preferences written below, for later launches.
        String welfareUrl = "https://config.example/welfare/welfare_config.json";
        
        Tools.fetchWelfareConfig(welfareUrl, new Tools.WelfareConfigCallback() {
            @Override
            public void onSuccess(JSONObject configJson) {
                try {
                    // 1. 获取匹配的渠道配置
                    // 优先新格式：JSON 根层有 data 字段（code/data 包装格式）
                    // 兼容旧格式：JSON 根层无 data 字段，按渠道匹配
                    String channelStr = getString(R.string.channel);
                    String subChannelIdStr = getString(R.string.sub_channel_id);
                    // Parsed the same way as in the local-asset paths, but a parse failure here
                    // ends in the outer catch, which only logs.
                    int channel = channelStr.isEmpty() ? 1 : Integer.parseInt(channelStr);
                    int subChannelId = subChannelIdStr.isEmpty() ? 1 : Integer.parseInt(subChannelIdStr);

                    // A root data object is used as the config as it is. Only roots without one go
                    // through channel matching.
                    JSONObject config = configJson.optJSONObject("data");
                    if (config != null) {
                        // 新格式：直接使用 data 内容
                        Log.i(TAG, "配置格式为 code/data 格式，直接使用 data 对象");
                    } else {
                        // 旧格式：走传统匹配逻辑
                        config = Tools.matchWelfareConfig(configJson, channel, subChannelId);
                    }

                    // With no usable config this returns silently. Nothing is saved, and the
                    // welfare switches keep their current values.
                    if (config == null) {
                        return;
                    }

                    // 2. 读取并保存外置广告冷却时间（从 config 中读取 tab4Adskip 字段）
                    int adSkipMinutes = config.optInt("tab4Adskip", 30);
                    Tools.savePreAdSkipMinutes(MyApplication.this, adSkipMinutes);
                    Log.i(TAG, "福利配置获取成功，外置广告冷却时间: " + adSkipMinutes + "分钟");

                    // 缓存 welTime、maintab、VPN 弹窗配置及 AudioApi / NovelApi
                    int welTime = config.optInt("welTime", 0);
                    // welTime is stored in seconds under wel_time, and defaults to 0 when absent.
                    getSharedPreferences("welfare_config_cache", MODE_PRIVATE).edit()
                            .putInt("wel_time", welTime).apply();
                    Log.i(TAG, "已缓存 welTime: " + welTime + " 秒");
                    // Overwrites the maintab that prepopulateWelfareConfigFromLocal wrote from the
                    // local asset at startup.
                    int maintab = config.optInt("maintab", 0);
                    getSharedPreferences("welfare_config_cache", MODE_PRIVATE).edit()
                            .putInt("maintab", maintab).apply();
                    Log.i(TAG, "已缓存 maintab: " + maintab);
                    // Gets both the raw root JSON and the selected config. A null result leaves
                    // any earlier flash_pack_config in place.
                    String flashPackConfig = Tools.buildFlashPackConfig(configJson, config);
                    if (flashPackConfig != null) {
                        getSharedPreferences("welfare_config_cache", MODE_PRIVATE).edit()
                                .putString("flash_pack_config", flashPackConfig).apply();
                        Log.i(TAG, "VPN 弹窗配置已缓存: " + flashPackConfig.length() + " chars");
                    }
                    String audioApi = config.optString("AudioApi", "").trim();
                    String novelApi = config.optString("NovelApi", "").trim();
                    // Only non-empty endpoints are written. An empty one keeps the value prefilled
                    // from the local asset.
                    if (!audioApi.isEmpty() || !novelApi.isEmpty()) {
                        SharedPreferences.Editor cacheEditor =
                                getSharedPreferences("welfare_config_cache", MODE_PRIVATE).edit();
                        if (!audioApi.isEmpty()) {
                            cacheEditor.putString("AudioApi", audioApi);
                        }
                        if (!novelApi.isEmpty()) {
                            cacheEditor.putString("NovelApi", novelApi);
                        }
                        cacheEditor.apply();
                        Log.i(TAG, "已缓存 AudioApi: " + audioApi + ", NovelApi: " + novelApi);
                    }

                    // 3. 提取广告展示配置
                    String imageOfAds = config.optString("imageOfAds", "").trim();
                    String openScreenImage = config.optString("openScreenImage", "").trim();
                    String titleOfAds = config.optString("titleOfAds", "").trim();
                    // Defaults when a key is missing: 3 ads, combineInterstitial 1, no button
                    // cooldown.
                    int numberOfAds = config.optInt("numberOfAds", 3);
                    int combineInterstitial = config.optInt("combineInterstitial", 1);
                    int buttonCooldown = config.optInt("buttonCooldown", 0);
                    //清洗外部广告的图片链接参数
                        imageOfAds = imageOfAds.replace("`", "");
                        openScreenImage = openScreenImage.replace("`", "");
                    // 提取按钮文字（内置模式使用 buttonSettings[0].button1Text，外置模式使用 buttonSettings[1].button1Text）
                    JSONArray buttonSettingsArray = config.optJSONArray("buttonSettings");
                    // Despite its name, this variable holds the button label. It keeps the default
                    // unless an enabled entry gives non-empty text.
                    String statusType = "看广告"; // 默认值
                    Log.i(TAG, "buttonSettingsArray: " + (buttonSettingsArray != null ? buttonSettingsArray.length() : "null"));
                    
                    // Two or more entries use index 1; exactly one uses index 0. Example:
                    // [{enabled:1,button1Text:"A"},{enabled:0,...}] keeps the default, because
                    // entry 1 is disabled.
                    if (buttonSettingsArray != null && buttonSettingsArray.length() > 1) {
                        try {
                            // 外置模式：使用 buttonSettings[1]
                            JSONObject outerButtonSettings = buttonSettingsArray.getJSONObject(1);
                            int outerEnabled = outerButtonSettings.optInt("enabled", 0);
                            Log.i(TAG, "外置模式使用 buttonSettings[1]: enabled=" + outerEnabled + ", button1Text=" + outerButtonSettings.optString("button1Text"));
                            if (outerEnabled == 1) {
                                String outerText = outerButtonSettings.optString("button1Text", "");
                                if (!outerText.isEmpty()) {
                                    statusType = outerText;
                                    Log.i(TAG, "选中外置按钮文字: " + statusType);
                                }
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "解析外置按钮设置失败", e);
                        }
                    } else if (buttonSettingsArray != null && buttonSettingsArray.length() > 0) {
                        try {
                            // 如果数组只有一个元素，尝试使用第一个元素
                            JSONObject singleButtonSettings = buttonSettingsArray.getJSONObject(0);
                            int enabled = singleButtonSettings.optInt("enabled", 0);
                            if (enabled == 1) {
                                String text = singleButtonSettings.optString("button1Text", "");
                                if (!text.isEmpty()) {
                                    statusType = text;
                                }
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "解析内置按钮设置失败", e);
                        }
                    }

                    // 3. 提取 popupWords（弹窗文字对数组）
                    StringBuilder popupWordsBuilder = new StringBuilder();
                    // Non-empty words are joined with "|" for pre_ad_config. Example: ["a","","b"]
                    // becomes "a|b".
                    JSONArray popupWordsArray = config.optJSONArray("popupWords");
                    if (popupWordsArray != null && popupWordsArray.length() > 0) {
                            for (int i = 0; i < popupWordsArray.length(); i++) {
                            try {
                                String word = popupWordsArray.getString(i);
                                if (!word.isEmpty()) {
                                    // The separator is added only before a word after the first,
                                    // so there is never a leading or trailing "|".
                                    if (popupWordsBuilder.length() > 0) {
                                        popupWordsBuilder.append("|");
                                    }
                                    popupWordsBuilder.append(word);
                                }
                            } catch (Exception e) {
                                    Log.w(TAG, "解析弹窗文字失败", e);
                                }
                            }
                        }

                        // 下发福利广告开关到 AdConfig
                        int cachedInter  = config.optInt("interAd", 1);
                        int cachedFeed   = config.optInt("feedAd", 1);
                        int cachedBanner = config.optInt("bannerAd", 1);
                        int cachedReward = config.optInt("rewardAd", 1);
                        int cachedSplash = config.optInt("splashAd", 0);
                        Log.i(TAG, "福利广告开关: inter=" + cachedInter + ", feed=" + cachedFeed
                                + ", banner=" + cachedBanner + ", reward=" + cachedReward + ", splash=" + cachedSplash);
                        // The switches apply to AdConfig at once, and are also saved below for
                        // applyWelfareAdSwitchFallback on a later launch whose fetch fails.
                        AdConfig.setWelfareSplashAdValue(cachedSplash);
                        AdConfig.setWelfareRewardAdValue(cachedReward);
                        AdConfig.setWelfareBannerAdValue(cachedBanner);
                        AdConfig.setWelfareFeedAdValue(cachedFeed);
                        AdConfig.setWelfareInterAdValue(cachedInter);
                        // 持久化到 SharedPreferences，供下次冷启动读取
                        getSharedPreferences("welfare_ad_config", MODE_PRIVATE)
                                .edit()
                                .putInt("welfare_splash_ad", cachedSplash)
                                .putInt("welfare_reward_ad",  cachedReward)
                                .putInt("welfare_banner_ad",  cachedBanner)
                                .putInt("welfare_feed_ad",    cachedFeed)
                                .putInt("welfare_inter_ad",   cachedInter)
                                .apply();
                        Log.i(TAG, "福利广告开关已缓存到 SharedPreferences");

                    // 4. 构建 AdConfigData 并调用 updateFromServer() 更新 AdConfig 单例
                    com.priratra.chengziqipao.api.model.AdConfigData adConfigData = new com.priratra.chengziqipao.api.model.AdConfigData();
                    adConfigData.setNumberOfAds(numberOfAds);
                    // An empty title falls back to AdConfig's current server title, or to a
                    // built-in default when there is no server config. That server title is used
                    // even if it is null.
                    adConfigData.setTitleOfAds(titleOfAds.isEmpty() ? (AdConfig.getServerConfig() != null ? AdConfig.getServerConfig().getTitleOfAds() : "全网海量小说，免费看!") : titleOfAds);
                    adConfigData.setImageOfAds(imageOfAds);
                    adConfigData.setOpenScreenImage(openScreenImage);
                    adConfigData.setCombineInterstitial(combineInterstitial);
                    adConfigData.setButtonCooldown(buttonCooldown);

                    // 设置 buttonSettings
                    java.util.List<com.priratra.chengziqipao.api.model.AdConfigData.ButtonSetting> buttonSettingList = new java.util.ArrayList<>();
                    // Every entry is kept, including disabled ones, so positions match the JSON
                    // array. An entry that fails to parse is dropped, which shifts later indexes.
                    if (buttonSettingsArray != null && buttonSettingsArray.length() > 0) {
                        for (int i = 0; i < buttonSettingsArray.length(); i++) {
                            try {
                                JSONObject bsObj = buttonSettingsArray.getJSONObject(i);
                                com.priratra.chengziqipao.api.model.AdConfigData.ButtonSetting bs =
                                    new com.priratra.chengziqipao.api.model.AdConfigData.ButtonSetting();
                                bs.setEnabled(bsObj.optInt("enabled", 0));
                                bs.setButton1Text(bsObj.optString("button1Text", ""));
                                buttonSettingList.add(bs);
                            } catch (Exception e) {
                                Log.w(TAG, "解析按钮设置失败", e);
                            }
                        }
                    }
                    adConfigData.setButtonSettings(buttonSettingList);

                    // 设置 popupWords
                    java.util.List<String> popupWordsList = new java.util.ArrayList<>();
                    // Same filter as the pipe-joined builder above: the list and the joined string
                    // hold the same words.
                    if (popupWordsArray != null && popupWordsArray.length() > 0) {
                        for (int i = 0; i < popupWordsArray.length(); i++) {
                            try {
                                String word = popupWordsArray.getString(i);
                                if (!word.isEmpty()) {
                                    popupWordsList.add(word);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "解析弹窗文字失败", e);
                            }
                        }
                    }
                    adConfigData.setPopupWords(popupWordsList);

                    // 调用 updateFromServer() 完整更新 AdConfig 单例
                    AdConfig.updateFromServer(adConfigData);
                    // Runs after updateFromServer, so later AdConfig getters return these values.
                    // The failure path below relies on this when it rebuilds pre_ad_config.
                    Log.i(TAG, "福利配置已更新到 AdConfig, imageOfAds: " + imageOfAds + ", openScreenImage: " + openScreenImage);

                    // 5. 写入 pre_ad_config SharedPreferences
                    android.content.SharedPreferences prefs = getSharedPreferences("pre_ad_config", Context.MODE_PRIVATE);
                    // status_type is always written as 3 here, whatever mode the server reports,
                    // along with the same title fallback used for AdConfigData.
                    prefs.edit()
                            .putInt("status_type", 3)
                            .putInt("number_of_ads", numberOfAds)
                            .putString("image_of_ads", imageOfAds)
                            .putString("open_screen_image", openScreenImage)
                            .putString("title_of_ads", titleOfAds.isEmpty()
                                    ? (AdConfig.getServerConfig() != null
                                    ? AdConfig.getServerConfig().getTitleOfAds()
                                    : "全网海量小说，免费看!")
                                    : titleOfAds)
                            .putInt("button_cooldown", buttonCooldown)
                            .putInt("combine_interstitial", combineInterstitial)
                            .putString("button_text", statusType)
                            .putString("popup_words", popupWordsBuilder.toString())
                            .apply();
                    Log.i(TAG, "福利配置已保存到 pre_ad_config SharedPreferences");

                } catch (Exception e) {
                    Log.e(TAG, "解析福利配置失败", e);
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure, pre_ad_config is rebuilt from AdConfig's current state. The welfare
                // switches are then restored from the cached preferences or the local asset.
                Log.w(TAG, "后台获取福利配置失败: " + error + "，使用本地配置作为回退");
                try {
                    // 回退：使用 AdConfig 中当前的配置
                    android.content.SharedPreferences prefs = getSharedPreferences("pre_ad_config", Context.MODE_PRIVATE);
                    // Null getters become empty strings, so every written key gets a non-null
                    // value.
                    String existingImage = AdConfig.getServerImageOfAds() != null ? AdConfig.getServerImageOfAds() : "";
                    String existingOpenScreen = AdConfig.getServerOpenScreenImage() != null ? AdConfig.getServerOpenScreenImage() : "";
                    String existingTitle = (AdConfig.getServerConfig() != null && AdConfig.getServerConfig().getTitleOfAds() != null)
                            ? AdConfig.getServerConfig().getTitleOfAds() : "全网海量小说，免费看!";
                    // These getters read whatever AdConfig holds, such as values from the local
                    // load in onCreate or a server update that landed earlier.
                    int existingCount = AdConfig.getServerNumberOfAds();
                    int existingCooldown = AdConfig.getServerButtonCooldown();
                    int existingCombine = AdConfig.getServerCombineInterstitial();
                    String existingButtonText = AdConfig.getExternalModeButtonText();
                    java.util.List<String> existingPopups = AdConfig.getPopupWords();
                    // Joined with the same "|" separator as the success path, so readers of
                    // popup_words see one format.
                    String existingPopupStr = (existingPopups != null && !existingPopups.isEmpty())
                            ? TextUtils.join("|", existingPopups) : "";

                    prefs.edit()
                            .putInt("status_type", 3)
                            .putInt("number_of_ads", existingCount)
                            .putString("image_of_ads", existingImage)
                            .putString("open_screen_image", existingOpenScreen)
                            .putString("title_of_ads", existingTitle)
                            .putInt("button_cooldown", existingCooldown)
                            .putInt("combine_interstitial", existingCombine)
                            .putString("button_text", existingButtonText)
                            .putString("popup_words", existingPopupStr)
                            .apply();
                    Log.i(TAG, "本地配置已保存到 pre_ad_config SharedPreferences");
                    // Restores the switches from the cache first, then from the asset. An
                    // exception in this block turns every switch off instead.
                    applyWelfareAdSwitchFallback();
                } catch (Exception e) {
                    Log.e(TAG, "保存回退配置失败", e);
                    applyDefaultAdSwitchFallback();
                }
            }
        });
    }

    /**
     * 使用本地 welfare.json 预填充 maintab、tab 可见性及 AudioApi / NovelApi 缓存
     */
    private void prepopulateWelfareConfigFromLocal() {
        // Runs before the remote fetch, so maintab, tab visibility and the API endpoints have
        // values from the bundled asset before any network answer arrives.
        try {
            InputStream is = getAssets().open("welfare.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String jsonString = new String(buffer, "UTF-8");
            JSONObject bkConfig = new JSONObject(jsonString);

            String channelStr = getString(R.string.channel);
            String subChannelIdStr = getString(R.string.sub_channel_id);
            int channel = channelStr.isEmpty() ? 1 : Integer.parseInt(channelStr);
            int subChannelId = subChannelIdStr.isEmpty() ? 1 : Integer.parseInt(subChannelIdStr);

            JSONObject config = Tools.matchWelfareConfig(bkConfig, channel, subChannelId);
            if (config != null) {
                int maintab = config.optInt("maintab", 0);
                // Commas are removed from the tab string. Example: "1,0,1,1" becomes "1011". A
                // missing key gives "1111".
                String tab = config.optString("tab", "1111");
                String tabVisibility = tab.replace(",", "");
                String audioApi = config.optString("AudioApi", "").trim();
                String novelApi = config.optString("NovelApi", "").trim();
                android.content.SharedPreferences cachePrefs = getSharedPreferences("welfare_config_cache", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = cachePrefs.edit();
                // maintab is always written when an entry matches. The API keys are written only
                // when non-empty, so an earlier cached value survives a blank one.
                editor.putInt("maintab", maintab);
                if (!audioApi.isEmpty()) {
                    editor.putString("AudioApi", audioApi);
                }
                if (!novelApi.isEmpty()) {
                    editor.putString("NovelApi", novelApi);
                }
                editor.apply();
                // Tab visibility goes to a separate preferences file from the other welfare cache
                // values.
                SharedPreferences webViewPrefs = getSharedPreferences("welfare_webview_config", Context.MODE_PRIVATE);
                webViewPrefs.edit().putString("cached_tab_visibility", tabVisibility).apply();
                Log.i(TAG, "已从本地 welfare.json 预填充: maintab=" + maintab + ", tabVisibility=" + tabVisibility
                        + ", AudioApi=" + audioApi + ", NovelApi=" + novelApi);
            } else {
                Log.w(TAG, "本地 welfare.json 中未找到匹配配置");
            }
        } catch (Exception e) {
            Log.e(TAG, "从本地 welfare.json 预填充配置失败", e);
        }
    }

    /**
     * 异步调用 openApp 接口
     */
    public static void triggerOpenAppAsync(MyApplication app) {
        // Static bridge to the private openApp caller, so other code can trigger it with an
        // Application reference.
        app.callOpenAppAsync();
    }

    // ==================== 高性能图片磁盘缓存配置 ====================
    
    /**
     * 提供配置好内存缓存与磁盘缓存的图片加载器
     */
    @Override
    public ImageLoader newImageLoader() {
        // A dedicated folder under the app cache directory keeps Coil's disk cache apart from
        // other cached files.
        File cacheDir = new File(getCacheDir(), "coil_image_cache");
        
        // Memory cache up to a quarter of available memory with strong references, a 100 MB disk
        // cache, cache headers ignored and crossfade on.
        return new ImageLoader.Builder(this)
                // ✅ 启用大尺寸内存缓存
                .memoryCachePolicy(coil.request.CachePolicy.ENABLED)
                .memoryCache(new MemoryCache.Builder(this)
                        // 内存缓存设置为"总内存的25%"
                        .maxSizePercent(0.25)
                        // 启用强引用缓存，确保图片不会被过早回收
                        .strongReferencesEnabled(true)
                        .build())
                // ✅ 核心：启用磁盘缓存
                .diskCachePolicy(coil.request.CachePolicy.ENABLED)
                .diskCache(new DiskCache.Builder()
                        .directory(cacheDir)
                        .maxSizeBytes(100 * 1024 * 1024) // 100MB 容量
                        .build())
                // ✅ 忽略服务端 Cache-Control 头，否则磁盘缓存策略会失效
                .respectCacheHeaders(false)
                // ✅ 启用渐显动画，提升视觉流畅度
                .crossfade(true)
                .build();
    }

    @Override
    public void onTerminate() {
        // The close event is recorded before flushing, so it is part of the batch being flushed.
        super.onTerminate();
        try {
            // 上报 APP 关闭行为并刷新待上报的埋点
            UserBehaviorTracker.getInstance().trackBehavior(
                    UserBehaviorTracker.TriggerPoint.APP_START_APP_PAGE,
                    UserBehaviorTracker.BehaviorModule.OTHER,
                    UserBehaviorTracker.BehaviorType.APP_CLOSE,
                    "APP关闭",
                    UserBehaviorTracker.BehaviorTargetType.PAGE,
                    "APP关闭",
                    null, null, null, null, null);
            // User events are flushed before ad events. Any failure in either tracker is
            // swallowed.
            UserBehaviorTracker.getInstance().flushPendingBehaviors();
            AdBehaviorTracker.getInstance().flushPendingBehaviors();
        } catch (Exception e) {
            // 忽略
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Apart from the superclass call, this only logs. No cache is freed here at these levels.
        super.onTrimMemory(level);
        // 5 / 10：运行中内存偏紧 / 内存不足
        if (isMainProcess() && (level == 5 || level == 10)) {
            Log.w(TAG, "⚠️ 内存压力等级: " + level + ", 清理缓存资源");
        }
    }
}
