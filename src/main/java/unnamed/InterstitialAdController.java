/*
 * Keeps one process-wide interstitial ad slot whose state changes run on the main thread. Load
 * requests enter through requestLoad and are filtered by loadAd before startLoad asks the SDK
 * object to load; the filters are invalid arguments, an ad on screen, a cached ad, a load in
 * flight and a failure cooldown. A sequence counter is bumped on every load, load timeout,
 * placement change and destroy, and each SDK listener carries the value it was built with, so
 * callbacks from an older generation are dropped. A show records activeSeq, and the ways a show
 * ends shown here funnel into handleTerminal, which settles state once, reports and notifies
 * close, applies any deferred placement and asks for the next load. Failures push cooldownUntil
 * back through a capped backoff table, and a twenty-minute timer re-verifies a cached ad while the
 * app is in the foreground.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.priratra.chengziqipao.AdBehaviorReporter;
import com.priratra.chengziqipao.utils.AdTriggerPoint;
import com.priratra.chengziqipao.utils.Tools;

public class InterstitialAdController {

    /**
     * Why a show ended: only CLOSED moves the state to CONSUMED and sends a close report; the
     * other two leave the state FAILED.
     */
    enum CloseReason {
        CLOSED,
        VIDEO_ERROR,
        SHOW_EXCEPTION
    }

    /**
     * Failure cooldowns indexed by retryIndex and capped at the last entry: the first failure
     * waits 15 s, the second 30 s, the third 60 s, and every later one 120 s until a successful
     * load or a placement change resets the index.
     */
    private static final long[] RETRY_DELAYS_MS = {15_000L, 30_000L, 60_000L, 120_000L};

    /**
     * Used to post state changes, timeouts and cache rechecks, and to serialize SDK callbacks
     * relayed through runOnMainThread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily by startLoad and set to null on placement change, load timeout and destroy,
     * so the next load after any of those builds a fresh object.
     */
    private ATInterstitial interstitialAd;
    private Context appContext;
    TakuAdManager.InterstitialAdListener adCallback;
    /**
     * Show context captured by showAdWithReport and sent with the show, click and close reports
     * until the next show attempt overwrites it.
     */
    private AdTriggerPoint triggerPoint;
    private String groupId;
    /**
     * Filled from the shown ad by reportShow and reused by that show's click and close reports.
     */
    private String networkName = "";
    private double ecpm;
    private boolean reportFlag;
    private int reportSlot;
    private int reportIndex;

    AdState state = AdState.IDLE;
    private String placementId;
    /**
     * Placement requested while an ad was on screen; only the latest request is kept, and it takes
     * effect in handleTerminal before the follow-up load.
     */
    private String pendingPlacementId;
    private TakuAdManager.AdTriggerEvent pendingSource;
    /**
     * Generation counter; a listener or timeout callback counts as current only while its captured
     * value still equals this.
     */
    private long sequence;
    int retryIndex;
    /**
     * Wall-clock deadline in milliseconds before which loadAd refuses to start a load; zero means
     * no cooldown.
     */
    long cooldownUntil;
    private boolean foreground = true;

    boolean adActive;
    boolean clicked;
    /**
     * Both start true, so with no show in progress terminal and close callbacks are no-ops;
     * markShowing clears them for one show.
     */
    boolean terminated = true;
    private boolean closeHandled = true;
    /**
     * Sequence value at which the current show began, or -1 when none; terminal events carrying
     * another value are treated as stale.
     */
    long activeSeq = -1L;
    CloseReason terminalReason;
    ATAdInfo currentAd;

    private Runnable loadTimeoutTask;
    private Runnable readyCheckTask;

    /**
     * These counters only feed the log lines.
     */
    private long ensureCount;
    private long sdkLoadCount;
    private long readySkipCount;
    private long loadingSkipCount;
    private long showingSkipCount;
    private long cooldownSkipCount;
    long loadedCount;
    private long failedCount;
    private long timeoutCount;
    private long showCount;

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class.
     */
    private static final class SingletonHolder {
        private static final InterstitialAdController INSTANCE = new InterstitialAdController();
    }

    private InterstitialAdController() {
    }

    public static InterstitialAdController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setAdCallback(TakuAdManager.InterstitialAdListener callback) {
        // Assigned on the main thread so the write is ordered with the callbacks that read it.
        runOnMainThread(() -> adCallback = callback);
    }

    public void requestLoad(Context context, String placementId, TakuAdManager.AdTriggerEvent source) {
        // Only the application context is kept, so the controller can outlive the calling
        // activity; a null context is passed on and rejected by loadAd.
        Context safeContext = context == null ? null : context.getApplicationContext();
        TakuAdManager.AdTriggerEvent safeSource = source == null
                ? TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER
                : source;
        runOnMainThread(() -> loadAd(safeContext, placementId, safeSource));
    }

    public boolean showAd(Activity activity, AdTriggerPoint trigger) {
        return showAdWithReport(activity, trigger, false, 0, 0);
    }

    public boolean showAdWithReport(Activity activity, AdTriggerPoint trigger, boolean reportFlag,
                                    int reportSlot, int reportIndex) {
        // Refuses a second show while one is in flight, without touching the stored report fields.
        if (adActive || state == AdState.SHOWING) {
            return false;
        }

        this.triggerPoint = trigger;
        this.reportFlag = reportFlag;
        this.reportSlot = reportSlot;
        this.reportIndex = reportIndex;

        ATInterstitial ad = interstitialAd;
        // No ready ad: requests a load for the current placement and reports failure; if no
        // placement was ever set, loadAd drops the request as invalid.
        if (ad == null || !ad.isAdReady()) {
            requestLoad(activity, placementId, TakuAdManager.AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY);
            return false;
        }

        // Ties the show to the current load generation; onInterstitialAdShow and handleTerminal
        // compare against this value.
        long showSeq = sequence;
        markShowing(showSeq);
        showCount++;
        logEventSimple(TakuAdManager.AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY, "show");
        try {
            ad.show(activity);
            return true;
        } catch (Exception e) {
            // A throwing show starts a cooldown before ending the show as SHOW_EXCEPTION without a
            // close callback, so the reload that handleTerminal requests is skipped for the
            // cooldown unless the cached ad still reports ready.
            scheduleRetry();
            logEventSimple(TakuAdManager.AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY, "show_exception");
            postTerminal(showSeq, CloseReason.SHOW_EXCEPTION, null, null, false);
            return false;
        }
    }

    public boolean checkReady() {
        boolean ready = hasCachedAd();
        // Only promotes to READY, never demotes, and leaves SHOWING alone; unlike the posted
        // methods it runs on the caller's thread.
        if (ready && state != AdState.SHOWING) {
            state = AdState.READY;
        }
        return ready;
    }

    public boolean isAdActive() {
        return adActive;
    }

    public void onBackground() {
        runOnMainThread(() -> {
            foreground = false;
            // Stops the recheck; scheduleReady returns early and will not restart it until
            // onForeground sets foreground again.
            cancelReadyCheck();
            logEventWithAction(TakuAdManager.AdTriggerEvent.ACTIVITY_RESUME,
                    "app_background", "PAUSE_LOCAL_CHECK");
        });
    }

    public void onForeground(Context context) {
        // Resolved before posting, falling back to the stored context when none is given.
        Context safeContext = context == null ? appContext : context.getApplicationContext();
        runOnMainThread(() -> {
            foreground = true;
            if (safeContext != null) {
                appContext = safeContext;
            }
            TakuAdManager.AdTriggerEvent source = TakuAdManager.AdTriggerEvent.ACTIVITY_RESUME;
            logEventWithAction(source, "app_foreground", "NO_LOAD");

            // Checks in priority order: a show in progress, then a ready cache (restarting the
            // recheck), then an in-flight load; otherwise a READY state with no ad becomes
            // EXPIRED, and no load is started here.
            if (state == AdState.SHOWING || adActive) {
                logEventWithAction(source, "foreground_ad_showing", "KEEP_CURRENT_AD");
                return;
            }

            if (hasCachedAd()) {
                state = AdState.READY;
                scheduleReady();
                logEventWithAction(source, "foreground_cache_ready", "KEEP_CACHE");
                return;
            }

            if (state == AdState.LOADING) {
                logEventWithAction(source, "foreground_request_still_loading", "WAIT");
                return;
            }

            if (state == AdState.READY) {
                state = AdState.EXPIRED;
            }
            logEventWithAction(source, "foreground_no_ready_ad", "WAIT_FOR_EXISTING_TRIGGER");
        });
    }

    public void destroy() {
        runOnMainThread(() -> {
            // Bumping the sequence and entering DESTROYED makes every outstanding listener
            // callback stale; the next loadAd moves DESTROYED back to IDLE, so the controller can
            // be reused.
            sequence++;
            cancelLoadTimeout();
            cancelReadyCheck();
            if (interstitialAd != null) {
                interstitialAd.setAdListener(null);
                interstitialAd = null;
            }
            state = AdState.DESTROYED;
            adActive = false;
            terminated = true;
            // Marking the show as already ended and closed turns late terminal and close callbacks
            // into no-ops.
            closeHandled = true;
            activeSeq = -1L;
            terminalReason = null;
            currentAd = null;
            pendingPlacementId = null;
            pendingSource = null;
            adCallback = null;
            logEventSimple(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "destroyed");
        });
    }

    private void loadAd(Context context, String placementId, TakuAdManager.AdTriggerEvent source) {
        // Counted before validation, so rejected calls also appear in the ensure counter.
        ensureCount++;
        if (context == null || placementId == null || placementId.isEmpty()) {
            logEventSimple(source, "skip_invalid_arguments");
            return;
        }

        appContext = context;
        if (state == AdState.DESTROYED) {
            state = AdState.IDLE;
        }

        // While an ad is on screen no load starts; a different placement, or any placement once
        // one is pending, is stored for later. Example: showing p1, a request for p2 is deferred;
        // a later request for p1 replaces it, and applyPendingPlacement then finds p1 equal to the
        // current placement and changes nothing.
        if (state == AdState.SHOWING || adActive) {
            showingSkipCount++;
            if (pendingPlacementId == null && this.placementId != null && !this.placementId.equals(placementId)) {
                deferPlacementChange(placementId, source);
            } else if (pendingPlacementId != null) {
                deferPlacementChange(placementId, source);
            }
            logEventSimple(source, "skip_showing");
            return;
        }

        // Switching placement discards the old SDK object, cooldown and generation before the new
        // id is stored.
        if (this.placementId != null && !this.placementId.equals(placementId)) {
            resetForPlacementChange();
        }
        this.placementId = placementId;

        // A ready cached ad short-circuits the load and restarts the recheck timer.
        if (hasCachedAd()) {
            state = AdState.READY;
            readySkipCount++;
            scheduleReady();
            logEventSimple(source, "skip_sdk_ready");
            return;
        }

        if (state == AdState.LOADING) {
            loadingSkipCount++;
            logEventSimple(source, "skip_loading");
            return;
        }

        // Example: a first failure at time t sets cooldownUntil to t+15000, and any request before
        // then is skipped, not queued.
        if (System.currentTimeMillis() < cooldownUntil) {
            cooldownSkipCount++;
            logEventSimple(source, "skip_failure_cooldown");
            return;
        }

        startLoad(source);
    }

    private void startLoad(TakuAdManager.AdTriggerEvent source) {
        // Pre-increment gives this load a new generation, which the listener and the timeout below
        // capture.
        final long loadSeq = ++sequence;
        state = AdState.LOADING;
        sdkLoadCount++;
        // A new group id per SDK load, sent with the later show, click and close reports.
        groupId = Tools.generateGroupId();
        cancelLoadTimeout();

        // The SDK object is reused across loads of the same placement; only a new listener bound
        // to loadSeq replaces the old one.
        if (interstitialAd == null) {
            interstitialAd = new ATInterstitial(appContext, placementId);
        }
        ATInterstitial ad = interstitialAd;
        ad.setAdListener(createListener(loadSeq));
        final TakuAdManager.AdTriggerEvent finalSource = source;
        // Armed before load() so that a synchronous exception, routed into onLoadFailed, cancels
        // the timeout again.
        scheduleLoadTimeout(loadSeq, finalSource);
        logEventSimple(finalSource, "sdk_load");
        try {
            ad.load();
        } catch (Exception e) {
            onLoadFailed(loadSeq, "exception", e.getMessage());
        }
    }

    private ATInterstitialListener createListener(long loadSeq) {
        return new InterstitialEventAdapter(this, loadSeq);
    }

    boolean isCurrentSeq(long loadSeq) {
        // A destroyed controller counts as stale even for a matching number.
        return loadSeq == sequence && state != AdState.DESTROYED;
    }

    private boolean hasCachedAd() {
        try {
            return interstitialAd != null && interstitialAd.isAdReady();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Opens a show: resets the terminal and close guards, forgets the previous ad info and stops
     * the cache recheck while the ad is on screen.
     */
    private void markShowing(long showSeq) {
        activeSeq = showSeq;
        terminated = false;
        closeHandled = false;
        terminalReason = null;
        currentAd = null;
        state = AdState.SHOWING;
        adActive = true;
        cancelReadyCheck();
    }

    void postTerminal(long seq, CloseReason reason, ATAdInfo ad, AdError error, boolean shouldNotifyClose) {
        // Runs inline on the main thread or is posted there, so terminal handling is serialized
        // with the other state changes.
        runOnMainThread(() -> handleTerminal(seq, reason, ad, error, shouldNotifyClose));
    }

    void handleTerminal(long seq, CloseReason reason, ATAdInfo ad, AdError error, boolean shouldNotifyClose) {
        // Events for a show other than the current one are only logged.
        if (seq != activeSeq) {
            logTerminal(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "interstitial_terminal_stale_ignored",
                    "NO_OP", reason.name(), terminalReason, null, error);
            return;
        }
        // A second terminal for the same show changes no state but may still deliver the close
        // callback, which handleAdClosed deduplicates; after a SHOW_EXCEPTION (no close) a later
        // close would still notify.
        if (terminated) {
            logTerminal(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "interstitial_terminal_duplicate_ignored",
                    "NO_OP", reason.name(), terminalReason, null, error);
            if (shouldNotifyClose) {
                handleAdClosed(ad);
            }
            return;
        }

        terminated = true;
        terminalReason = reason;
        if (ad != null) {
            currentAd = ad;
        }
        adActive = false;
        // Only a normal close counts as consumed; video errors and show exceptions end in FAILED.
        state = reason == CloseReason.CLOSED ? AdState.CONSUMED : AdState.FAILED;
        cancelReadyCheck();
        logTerminal(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "interstitial_terminal_handled",
                reason.name(), reason.name(), null, null, error);

        // Falls back to the ad info saved by onInterstitialAdShow when the event carries none.
        ATAdInfo reportAd = ad != null ? ad : currentAd;
        if (reason == CloseReason.CLOSED) {
            reportClose(reportAd);
        }
        if (shouldNotifyClose) {
            handleAdClosed(reportAd);
        }
        // Applied before the reload so the follow-up load targets the newest requested placement;
        // applyPendingPlacement itself never starts a load.
        applyPendingPlacement();

        TakuAdManager.AdTriggerEvent source = reason == CloseReason.CLOSED
                ? TakuAdManager.AdTriggerEvent.AFTER_AD_CLOSE
                : TakuAdManager.AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY;
        logTerminal(source, "ENSURE_LOAD", "CALL_ONCE", reason.name(), null, reason, error);
        // One follow-up load request per ended show; loadAd may still skip it, for example for a
        // ready cache or an active cooldown.
        loadAd(appContext, placementId, source);
    }

    private void handleAdClosed(ATAdInfo ad) {
        // At most one onAdClosed per show: markShowing clears this flag and the first handled
        // close sets it.
        if (closeHandled) {
            logTerminal(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "duplicate_close_callback_ignored",
                    "NO_OP", terminalReason == null ? "UNKNOWN" : terminalReason.name(), terminalReason, null, null);
            return;
        }
        closeHandled = true;
        if (ad == null) {
            ad = currentAd;
        }
        // Placement passed to the callback: the ad's own id, else the current placement, else an
        // empty string.
        String pid = ad == null ? placementId : ad.getPlacementId();
        if (adCallback != null) {
            adCallback.onAdClosed(pid == null ? "" : pid);
        }
    }

    void onLoadFailed(long loadSeq, String code, String message) {
        // Only the current generation may fail the load; a late failure after a timeout or
        // placement change is ignored.
        if (!isCurrentSeq(loadSeq)) {
            logEventSimple(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "ignore_stale_failed");
            return;
        }
        cancelLoadTimeout();
        state = AdState.FAILED;
        failedCount++;
        scheduleRetry();
        logEventSimple(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "load_failed_" + code);
        if (adCallback != null) {
            adCallback.onAdLoadFailed(code, message == null ? "" : message);
        }
    }

    private void scheduleRetry() {
        // Example: retryIndex 5 gives min(5, 3) = 3, so the cooldown is 120000 ms; the index keeps
        // growing past the table without harm.
        int index = Math.min(retryIndex, RETRY_DELAYS_MS.length - 1);
        cooldownUntil = System.currentTimeMillis() + RETRY_DELAYS_MS[index];
        retryIndex++;
    }

    // Periodically re-checks the cached ad while in the foreground and reloads once it has expired.
    void scheduleReady() {
        cancelReadyCheck();
        // No recheck while in the background or without a confirmed ready ad.
        if (!foreground || state != AdState.READY) {
            return;
        }
        readyCheckTask = () -> {
            // Clears its own handle first, since the task has already fired and the nested
            // scheduleReady cancels through this field.
            readyCheckTask = null;
            if (hasCachedAd()) {
                state = AdState.READY;
                logEventSimple(TakuAdManager.AdTriggerEvent.CACHE_RECHECK, "cache_still_ready");
                scheduleReady();
                return;
            }
            state = AdState.EXPIRED;
            TakuAdManager.AdTriggerEvent source = TakuAdManager.AdTriggerEvent.CACHE_RECHECK;
            logEventSimple(source, "cache_expired");
            // An expired cache goes through the normal load gate, so showing, loading and cooldown
            // checks still apply.
            loadAd(appContext, placementId, source);
        };
        // 1,200,000 ms is 20 minutes.
        mainHandler.postDelayed(readyCheckTask, 1_200_000L);
    }

    private void scheduleLoadTimeout(long loadSeq, TakuAdManager.AdTriggerEvent source) {
        loadTimeoutTask = () -> {
            loadTimeoutTask = null;
            // Acts only if this load is still the current one and unresolved; a load that finished
            // or failed has already cancelled this task or moved the state.
            if (isCurrentSeq(loadSeq) && state == AdState.LOADING) {
                // Bumping the sequence makes the abandoned load's late callbacks stale, and
                // dropping the SDK object forces the next startLoad to build a new one.
                sequence++;
                state = AdState.FAILED;
                timeoutCount++;
                scheduleRetry();
                if (interstitialAd != null) {
                    interstitialAd.setAdListener(null);
                    interstitialAd = null;
                }
                logEventSimple(source, "load_timeout");
            }
        };
        // Loads that take longer than 60 s are abandoned.
        mainHandler.postDelayed(loadTimeoutTask, 60_000L);
    }

    void cancelLoadTimeout() {
        if (loadTimeoutTask != null) {
            mainHandler.removeCallbacks(loadTimeoutTask);
            loadTimeoutTask = null;
        }
    }

    void cancelReadyCheck() {
        if (readyCheckTask != null) {
            mainHandler.removeCallbacks(readyCheckTask);
            readyCheckTask = null;
        }
    }

    private void deferPlacementChange(String placementId, TakuAdManager.AdTriggerEvent source) {
        // The newest deferred request wins; a replaced one is only logged.
        if (pendingPlacementId != null && !pendingPlacementId.equals(placementId)) {
            logStateEvent(source, "pending_placement_replaced", "WAIT_CURRENT_AD_CLOSE",
                    this.placementId, placementId, pendingPlacementId, placementId);
        }
        pendingPlacementId = placementId;
        pendingSource = source;
        logStateEvent(source, "placement_change_deferred", "WAIT_CURRENT_AD_CLOSE",
                this.placementId, placementId, null, null);
    }

    private void applyPendingPlacement() {
        // The pending slot is cleared before any early return, so a deferred change is applied at
        // most once.
        String nextPlacementId = pendingPlacementId;
        TakuAdManager.AdTriggerEvent source = pendingSource;
        pendingPlacementId = null;
        pendingSource = null;
        if (nextPlacementId == null || nextPlacementId.isEmpty()) {
            return;
        }
        if (source == null) {
            source = TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER;
        }
        if (nextPlacementId.equals(placementId)) {
            logStateEvent(source, "pending_placement_same_as_current", "NO_CHANGE",
                    placementId, nextPlacementId, null, null);
            return;
        }
        String previousPlacementId = placementId;
        resetForPlacementChange();
        placementId = nextPlacementId;
        logStateEvent(source, "pending_placement_applied", "APPLY_ONLY",
                previousPlacementId, nextPlacementId, null, null);
    }

    /**
     * Does not set placementId; callers assign the new id right after, and the retry counters
     * reset so the new placement starts without cooldown.
     */
    private void resetForPlacementChange() {
        // Increments the generation so callbacks from the old placement's listener are ignored.
        sequence++;
        cancelLoadTimeout();
        cancelReadyCheck();
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        state = AdState.IDLE;
        adActive = false;
        retryIndex = 0;
        cooldownUntil = 0L;
        logEventSimple(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "placement_changed");
    }

    /**
     * Caches ecpm and network name for this show's click and close reports, then sends two
     * reports, the second 50 ms later with 2 in place of 1; if the first report throws, the
     * delayed one is never scheduled.
     */
    void reportShow(ATAdInfo ad) {
        if (ad == null) {
            return;
        }
        try {
            // Read once so both reports carry the same aggregation group id.
            String aggregationGroupId = TakuAdManager.getInstance().getGroupId();
            ecpm = ad.getEcpm();
            networkName = String.valueOf(ad.getNetworkName());
            AdBehaviorReporter.reportAdBehavior(
                    4, 1,
                    aggregationGroupId, groupId, ad.getRequestId(), ad.getPlacementId(),
                    networkName, ecpm, triggerPoint != null ? triggerPoint.getValue() : "",
                    reportFlag, reportSlot, reportIndex, ad.getShowId());
            mainHandler.postDelayed(() -> {
                try {
                    AdBehaviorReporter.reportAdBehavior(
                            4, 2,
                            aggregationGroupId, groupId, ad.getRequestId(), ad.getPlacementId(),
                            networkName, ecpm, triggerPoint != null ? triggerPoint.getValue() : "",
                            reportFlag, reportSlot, reportIndex, ad.getShowId());
                } catch (Exception e) {
                    Log.w("TakuInterstitial", "Failed to report interstitial show", e);
                }
            }, 50L);
        } catch (Exception e) {
            Log.w("TakuInterstitial", "Failed to report interstitial request", e);
        }
    }

    void reportClick(ATAdInfo ad) {
        reportBehavior(ad, 5);
    }

    private void reportClose(ATAdInfo ad) {
        reportBehavior(ad, 4);
    }

    /**
     * Shared by click and close reports; uses the network name and ecpm cached by reportShow and
     * the current groupId field.
     */
    private void reportBehavior(ATAdInfo ad, int behaviorType) {
        if (ad == null) {
            return;
        }
        try {
            String aggregationGroupId = TakuAdManager.getInstance().getGroupId();
            String groupId = this.groupId;
            AdBehaviorReporter.reportAdBehavior(
                    4, behaviorType,
                    aggregationGroupId, groupId, ad.getRequestId(), ad.getPlacementId(),
                    networkName, ecpm, triggerPoint != null ? triggerPoint.getValue() : "",
                    reportFlag, reportSlot, reportIndex, ad.getShowId());
        } catch (Exception e) {
            Log.w("TakuInterstitial", "Failed to report interstitial behavior", e);
        }
    }

    void runOnMainThread(Runnable action) {
        // Inline when already on the main looper, so effects are visible when the call returns;
        // otherwise queued, and the caller cannot rely on the state having changed yet.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    void logEventSimple(TakuAdManager.AdTriggerEvent source, String event) {
        logEventWithAction(source, event, "NONE");
    }

    private void logEventWithAction(TakuAdManager.AdTriggerEvent source, String event, String action) {
        logStateEvent(source, event, action, null, null, null, null);
    }

    private void logStateEvent(TakuAdManager.AdTriggerEvent source, String event, String action,
                               String oldPlacementId, String newPlacementId, String oldPending, String newPending) {
        // Remaining cooldown, clamped at zero once the deadline has passed.
        long cooldownRemaining = Math.max(0L, cooldownUntil - System.currentTimeMillis());
        Log.i("AD_FLOW", "type=interstitial"
                + " placement=" + placementId
                + " source=" + source
                + " state=" + state
                + " reason=" + event
                + " event=" + event
                + " action=" + action
                + (oldPlacementId == null ? "" : " old_placement=" + oldPlacementId)
                + (newPlacementId == null ? "" : " new_placement=" + newPlacementId)
                + (oldPending == null ? "" : " old_pending=" + oldPending)
                + (newPending == null ? "" : " new_pending=" + newPending)
                + " seq=" + sequence
                + " cooldownMs=" + cooldownRemaining
                + " ensure=" + ensureCount
                + " sdkLoad=" + sdkLoadCount
                + " readySkip=" + readySkipCount
                + " loadingSkip=" + loadingSkipCount
                + " showingSkip=" + showingSkipCount
                + " cooldownSkip=" + cooldownSkipCount
                + " loaded=" + loadedCount
                + " failed=" + failedCount
                + " timeout=" + timeoutCount
                + " show=" + showCount);
    }

    /**
     * Same shape as logStateEvent plus terminal fields and activeSeq; the terminalReason argument
     * is printed as first_reason.
     */
    void logTerminal(TakuAdManager.AdTriggerEvent source, String event, String action,
                     String reason, CloseReason terminalReason, CloseReason previousTerminalReason,
                     AdError error) {
        long cooldownRemaining = Math.max(0L, cooldownUntil - System.currentTimeMillis());
        Log.i("AD_FLOW", "type=interstitial"
                + " placement=" + placementId
                + " source=" + source
                + " state=" + state
                + " event=" + event
                + " action=" + action
                + " reason=" + reason
                + (terminalReason == null ? "" : " first_reason=" + terminalReason.name())
                + (previousTerminalReason == null ? "" : " previous_terminal_reason=" + previousTerminalReason.name())
                + (error == null ? "" : " error_code=" + error.getCode())
                + " seq=" + sequence
                + " activeSeq=" + activeSeq
                + " cooldownMs=" + cooldownRemaining
                + " ensure=" + ensureCount
                + " sdkLoad=" + sdkLoadCount
                + " loaded=" + loadedCount
                + " failed=" + failedCount
                + " timeout=" + timeoutCount
                + " show=" + showCount);
    }
}
