/*
 * Keeps one rewarded-video ad object per placement, loads it in serialized auction rounds, shows
 * it, and refills its cache after each show. SDK callbacks and most entry points go through
 * runOnMain, so state, roundState, the round sequence and the show-cycle flags change on the main
 * thread; showInternal runs on its caller's thread. A round starts in startRound, installs a fresh
 * listener tagged with roundSeq, and ends in handleLoaded, handleLoadFailed or the timeout
 * runnable, and anything carrying an older seq is ignored. A show cycle starts in showInternal,
 * refills at play start or close, and ends through tryCloseCycle in handleClosed or
 * handleShowError. Failures push cooldownUntil out along RETRY_DELAYS_MS, and the timeout,
 * validity-refresh and cold-reserve timers are each held in a single field so they can be
 * cancelled.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATRequestingInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.priratra.chengziqipao.AdBehaviorReporter;
import com.priratra.chengziqipao.utils.AdTriggerPoint;
import com.priratra.chengziqipao.utils.Tools;

import unnamed.TakuAdManager.AdSdkListener;
import unnamed.TakuAdManager.AdTriggerEvent;

import java.util.Collections;
import java.util.List;

public class RewardVideoManager {

    /**
     * ManagerState is what the ad object is doing from the caller's view, while RoundState only
     * records whether a load round is in flight; SHOWING can coexist with a LOADING refill round.
     */
    private enum ManagerState { IDLE, LOADING, READY, SHOWING }
    private enum RoundState { IDLE, LOADING }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees it is built once even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static final RewardVideoManager INSTANCE = new RewardVideoManager();
        private static RewardVideoManager get() { return INSTANCE; }
    }

    /**
     * Cooldown lengths after consecutive failures, indexed by retryAttempt and capped at the last
     * entry, so every failure from the fourth on waits 120 s until a successful load resets the
     * index.
     */
    private static final long[] RETRY_DELAYS_MS = {15_000L, 30_000L, 60_000L, 120_000L};
    /**
     * A round with neither a loaded nor a failed callback within 60 s is failed by the timeout
     * runnable.
     */
    private static final long ROUND_TIMEOUT_MS = 60_000L;
    /**
     * Period of the cache validity check, 20 minutes, armed only in foreground and outside a show.
     */
    private static final long VALIDITY_REFRESH_MS = 20L * 60L * 1000L;
    /**
     * Number of valid cached ads the manager aims to hold; below it, failure, expiry and refusal
     * paths set maintenancePending.
     */
    private static final int TARGET_RESERVE_DEPTH = 2;
    /**
     * Compared with enrichmentRounds, which resetState zeroes, so one enrichment round is allowed
     * per ad object.
     */
    private static final int MAX_ENRICHMENT_ROUNDS = 1;
    /**
     * Upper bound on reposts of the cold-reserve runnable while a higher price is still pending.
     */
    private static final int MAX_ENRICHMENT_RETRIES = 12;
    private static final long ENRICHMENT_RETRY_DELAY_MS = 350L;

    /**
     * Main-looper handler: runOnMain posts here from other threads, and every timer in this class
     * is scheduled on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private ATRewardVideoAd rewardVideoAd;
    private AdSdkListener callback;
    private String placementId;
    /**
     * Placement requested while an ad was on screen; consumePendingPlacement applies it when that
     * show cycle ends.
     */
    private String pendingPlacementId;

    private ManagerState state = ManagerState.IDLE;
    private RoundState roundState = RoundState.IDLE;
    /**
     * roundSeq identifies the live round for stale-callback checks and is also bumped by the
     * timeout and resetState to invalidate it; roundCounter only numbers rounds for logging.
     */
    private long roundSeq = 0L;
    private long roundCounter = 0L;
    private long currentRoundId = 0L;
    private AdTriggerEvent currentRoundSource = null;
    private AdTriggerEvent pendingSource = null;
    private AdTriggerEvent lastSource = null;
    /**
     * Cleared by onBackground; while false scheduleRefresh arms nothing.
     */
    private boolean foreground = true;
    private boolean sdkInitDone = false;
    /**
     * Consecutive failures driving advanceCooldown; reset to zero by a successful load or
     * resetState.
     */
    private int retryAttempt = 0;
    /**
     * Wall-clock millis before which rounds count as in cooldown; 0 means no cooldown.
     */
    private long cooldownUntil = 0L;
    private int enrichmentRounds = 0;
    /**
     * Reposts made by the current cold-reserve runnable; reset each time scheduleColdReserve is
     * called.
     */
    private int retryCount = 0;
    /**
     * Set by handleMultipleLoaded when a bidding attempt is pending or a loading ad beats the
     * current top eCPM; cleared whenever a new round starts.
     */
    private boolean higherPriceWaiting = false;
    /**
     * True from a successful cold-start reserve until its follow-up decision is made; while true,
     * applyPlacement does not consider maintenance.
     */
    private boolean coldReservePending = false;
    /**
     * Raised when the cache is below TARGET_RESERVE_DEPTH after a failure, expiry or refused
     * refill, and passed into the maintenance policy check.
     */
    private boolean maintenancePending = false;
    /**
     * Each runnable field holds the one pending instance of that timer so its cancel method can
     * remove it; each runnable nulls its own field when it fires.
     */
    private Runnable timeoutRunnable;
    private Runnable refreshRunnable;
    private Runnable retryRunnable;

    /**
     * These counters are only incremented or written to logFlow; no decision in the flow reads
     * them.
     */
    private long ensureCalls = 0L;
    private long sdkLoadCount = 0L;
    private long readySkipCount = 0L;
    private long loadingSkipCount = 0L;
    private long showingSkipCount = 0L;
    private long cooldownSkipCount = 0L;
    private long loadedCount = 0L;
    private long failedCount = 0L;
    private long timeoutCount = 0L;
    private long showCount = 0L;
    private long rewardShowCount = 0L;
    private long roundCount = 0L;
    private long coldReserveCount = 0L;
    private long coldEnrichmentCount = 0L;
    private long prefetchCount = 0L;
    private long closeFallbackCount = 0L;
    private long maintenanceCount = 0L;
    private long inventoryEmptyCount = 0L;
    private long loadingSkipTotal = 0L;
    private long replenishedSkipCount = 0L;

    /**
     * cycleClosed lets close and show-error run once per cycle; replenished makes the play-start
     * refill one-shot; rewardGranted makes the reward callback fire once and selects the close
     * report; playFailed is set by the first click and suppresses later clicks.
     */
    private boolean cycleClosed = false;
    private boolean replenished = false;
    private boolean rewardGranted = false;
    private boolean playFailed = false;
    /**
     * showSeq numbers show attempts; showCycleId is the open cycle's number or 0 when none is
     * open; lastRefillCycleId records which cycle already attempted a refill, -1 for none.
     */
    private long showSeq = 0L;
    private long showCycleId = 0L;
    private long lastRefillCycleId = -1L;

    /**
     * roundGroupId is regenerated each round; showGroupId snapshots it at show start so reports
     * during an open cycle keep that group even after a refill round replaces roundGroupId.
     */
    private String roundGroupId = "";
    private String showGroupId = "";
    private double lastEcpm = 0;
    private String networkName = "";
    /**
     * Trigger details from the last showInternal call, copied into every behaviour report.
     */
    private AdTriggerPoint triggerPoint;
    private boolean pointFlag;
    private int triggerIndex;
    private int triggerLevel;

    private RewardVideoManager() {
    }

    public static RewardVideoManager getInstance() {
        return SingletonHolder.get();
    }

    /**
     * The assignment is queued through runOnMain so it is ordered with the main-thread callbacks
     * that read the listener.
     */
    public void setCallback(AdSdkListener callback) {
        runOnMain(() -> this.callback = callback);
    }

    /**
     * The application context and the default source are resolved on the calling thread before the
     * work is queued onto the main thread.
     */
    public void bindPlacement(Context context, String placementId, AdTriggerEvent source) {
        final Context appContext = context == null ? null : context.getApplicationContext();
        final AdTriggerEvent sourceCode = source == null ? AdTriggerEvent.OTHER_EXISTING_TRIGGER : source;
        runOnMain(() -> applyPlacement(appContext, placementId, sourceCode));
    }

    /**
     * Settles a bind request by precedence: defer during a show, rebuild on a placement change,
     * cold-start reserve on first SDK init, maintenance, keep a ready ad, else a normal round.
     */
    private void applyPlacement(Context context, String placementId, AdTriggerEvent source) {
        ensureCalls++;
        // Invalid arguments only log; the stored context and placement are left unchanged.
        if (context == null || placementId == null || placementId.isEmpty()) {
            logFlow(source, "skip_invalid_arguments", "NO_LOAD");
            return;
        }
        this.context = context;
        // The ad object is never rebuilt while an ad is on screen; a different placement is parked
        // for the end of the cycle and the same placement is ignored.
        if (state == ManagerState.SHOWING) {
            showingSkipCount++;
            if (this.placementId == null || !placementId.equals(this.placementId)) {
                setPendingPlacement(placementId, source);
            }
            logFlow(source, "skip_showing", "KEEP_ACTIVE");
            return;
        }
        String oldPlacementId = this.placementId;
        // Switching placement tears down the old ad object and all round state, so the new
        // placement starts from IDLE with sdkInitDone false.
        if (oldPlacementId != null && !oldPlacementId.equals(placementId)) {
            resetState();
        }
        this.placementId = placementId;
        ensureAd();
        syncState();
        // Only the first SDK_INIT_SUCCESS after a reset requests a cold-start reserve round, and
        // it returns whether or not startRound accepts; later ones go through the normal checks.
        if (source == AdTriggerEvent.SDK_INIT_SUCCESS && !sdkInitDone) {
            sdkInitDone = true;
            startRound(AdTriggerEvent.COLD_START_RESERVE, 0L);
            return;
        }
        int cacheCount = countValidCaches();
        // A full reserve clears pending maintenance before the policy is consulted.
        if (cacheCount >= TARGET_RESERVE_DEPTH) {
            maintenancePending = false;
        }
        // Maintenance is considered only with no cold-reserve follow-up pending; if the policy
        // agrees but startRound refuses, control falls through to the readiness check.
        if (!coldReservePending
            && RewardPolicy.policy.shouldMaintain(
                maintenancePending,
                cacheCount,
                TARGET_RESERVE_DEPTH,
                roundState == RoundState.LOADING,
                System.currentTimeMillis() >= cooldownUntil,
                state == ManagerState.SHOWING
            )
            && startRound(AdTriggerEvent.RESERVE_MAINTENANCE, 0L)) {
            return;
        }
        // An ad already ready marks READY and re-arms the validity timer instead of loading again.
        if (isAdReady()) {
            state = ManagerState.READY;
            readySkipCount++;
            scheduleRefresh();
            logFlow(source, "skip_sdk_ready", "KEEP_RESERVE");
            return;
        }
        // Otherwise the trigger is mapped to a round source; for example
        // USER_SHOW_ATTEMPT_NOT_READY loads as SHOW_ATTEMPT_NOT_READY.
        startRound(mapSource(source), 0L);
    }

    /**
     * Shows with default trigger extras: flag false, index 0, level 0.
     */
    public boolean showWithActivity(Activity activity, AdTriggerPoint trigger) {
        return showInternal(activity, trigger, false, 0, 0);
    }

    /**
     * Unlike the other entry points this does not go through runOnMain, so it touches the shared
     * state on whichever thread calls it.
     */
    public boolean showInternal(
        Activity activity,
        AdTriggerPoint trigger,
        boolean boolParam,
        int intParamOne,
        int intParamTwo
    ) {
        // Trigger details are stored before the readiness check, so they are kept even when
        // nothing is shown and used by later reports.
        triggerPoint = trigger;
        pointFlag = boolParam;
        triggerIndex = intParamOne;
        triggerLevel = intParamTwo;
        // Not ready: offline it just returns false; online it queues a load through bindPlacement
        // and still returns false, so the caller must try again later.
        if (!isAdReady()) {
            // A null activity makes the connectivity check throw internally and count as offline.
            if (!isNetworkConnected(activity)) {
                return false;
            }
            bindPlacement(activity, placementId, AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY);
            return false;
        }
        // Opens a new cycle, e.g. showSeq 3 becomes cycle 4, and clears every per-cycle flag so
        // play start, reward and close are each handled once for it.
        showCycleId = ++showSeq;
        showGroupId = roundGroupId;
        lastRefillCycleId = -1L;
        cycleClosed = false;
        replenished = false;
        rewardGranted = false;
        playFailed = false;
        // SHOWING is set before show() so any callback it triggers, even during the call, sees an
        // open cycle.
        state = ManagerState.SHOWING;
        showCount++;
        logEvent("SHOW_TOP showCycleId=" + showCycleId
            + " topEcpm=" + formatEcpm(getTopEcpm())
            + " cacheCount=" + getReserveDepth());
        try {
            rewardVideoAd.show(activity);
            return true;
        } catch (Exception show_exception) {
            cycleClosed = true;
            state = isAdReady() ? ManagerState.READY : ManagerState.IDLE;
            showCycleId = 0L;
            advanceCooldown();
            maintenancePending = countValidCaches() < TARGET_RESERVE_DEPTH;
            logFlow(AdTriggerEvent.RESERVE_MAINTENANCE, "show_exception", "WAIT_LEGAL_MAINTENANCE");
            logStage("SHOW_EXCEPTION");
            return false;
        }
    }

    /**
     * Releases the ad object and clears placement, pending placement and listener; cycleClosed
     * true with showCycleId 0 turns any late show callback into a no-op.
     */
    public void destroy() {
        runOnMain(() -> {
            logStage("DESTROY");
            resetState();
            placementId = null;
            pendingPlacementId = null;
            pendingSource = null;
            showCycleId = 0L;
            lastRefillCycleId = -1L;
            cycleClosed = true;
            callback = null;
            logFlow(AdTriggerEvent.OTHER_EXISTING_TRIGGER, "destroyed", "CLEAR_SINGLE_OBJECT");
        });
    }

    public boolean isAdReadyPublic() {
        return isAdReady();
    }

    /**
     * A null context keeps the stored one; the refresh timer restarts only if syncState leaves the
     * state READY.
     */
    public void onForeground(Context context) {
        final Context appContext = context == null ? this.context : context.getApplicationContext();
        runOnMain(() -> {
            foreground = true;
            if (appContext != null) {
                this.context = appContext;
            }
            syncState();
            if (state == ManagerState.READY) {
                scheduleRefresh();
            }
            logFlow(AdTriggerEvent.ACTIVITY_RESUME, "app_foreground", "NO_LOAD");
        });
    }

    /**
     * Only the validity timer stops; an in-flight round and its timeout keep running.
     */
    public void onBackground() {
        runOnMain(() -> {
            foreground = false;
            cancelRefresh();
            logFlow(AdTriggerEvent.ACTIVITY_RESUME, "app_background", "PAUSE_LOCAL_CHECK");
        });
    }

    /**
     * Builds the ad object lazily, once per placement; resetState nulls it so the next call
     * rebuilds. Without context or placement it does nothing and rewardVideoAd stays null.
     */
    private void ensureAd() {
        if (rewardVideoAd == null && context != null && placementId != null && !placementId.isEmpty()) {
            rewardVideoAd = new ATRewardVideoAd(context, placementId);
            rewardVideoAd.setAdMultipleLoadedListener(new MultipleLoadedListenerAdapter(this));
        }
    }

    /**
     * Returns true only when load() was issued. On refusal it logs the first matching reason,
     * round loading, cooldown active, or ready and not priority, and returns false.
     */
    private boolean startRound(AdTriggerEvent source, long showCycleId) {
        ensureAd();
        boolean ready = isAdReady();
        // Internal reserve and refill sources; the skip log below treats a ready ad as a reason to
        // skip only for sources outside this set.
        boolean priority = source == AdTriggerEvent.COLD_START_RESERVE
            || source == AdTriggerEvent.COLD_START_ENRICHMENT
            || source == AdTriggerEvent.PLAY_START_PREFETCH
            || source == AdTriggerEvent.CLOSE_FALLBACK
            || source == AdTriggerEvent.RESERVE_MAINTENANCE;
        // True when the cooldown has expired, i.e. the time check allows a load.
        boolean cooldown = System.currentTimeMillis() >= cooldownUntil;
        // A null ad object also refuses the round, and then no reason is logged unless a round is
        // loading or the cooldown is active.
        if (!RewardPolicy.policy.canStartRound(roundState == RoundState.LOADING, ready, priority, cooldown)
            || rewardVideoAd == null) {
            if (roundState == RoundState.LOADING) {
                loadingSkipCount++;
                loadingSkipTotal++;
                logFlow(source, "skip_round_loading", "NO_LOAD");
            } else if (!cooldown) {
                cooldownSkipCount++;
                logFlow(source, "skip_failure_cooldown", "NO_LOAD");
            } else if (ready && !priority) {
                readySkipCount++;
                logFlow(source, "skip_sdk_ready", "NO_LOAD");
            }
            return false;
        }
        cancelTimeout();
        // Bumping roundSeq makes callbacks still bound to the previous round's listener stale; the
        // new value goes into this round's listener and timeout.
        final long seq = ++roundSeq;
        final long roundId = ++roundCounter;
        currentRoundId = roundId;
        currentRoundSource = source;
        roundState = RoundState.LOADING;
        higherPriceWaiting = false;
        // A refill started during a show leaves state SHOWING so the open cycle is not disturbed.
        if (state != ManagerState.SHOWING) {
            state = ManagerState.LOADING;
        }
        if (source == AdTriggerEvent.COLD_START_ENRICHMENT) {
            enrichmentRounds++;
        }
        roundGroupId = Tools.generateGroupId();
        sdkLoadCount++;
        recordRoundSource(source);
        final int beforeDepth = getReserveDepth();
        final Double beforeTop = getTopEcpm();
        // Each round replaces the shared ad object's listener with one carrying this round's seq.
        rewardVideoAd.setAdListener(createListener(seq, roundId, source));
        scheduleRoundTimeout(seq, roundId, source);
        logEvent("AUCTION_ROUND_START roundId=" + roundId
            + " source=" + source
            + " showCycleId=" + showCycleId
            + " reserveDepthBefore=" + beforeDepth
            + " topEcpmBefore=" + formatEcpm(beforeTop));
        // If load() throws, the round fails at once through handleLoadFailed, which also cancels
        // the timeout just armed.
        try {
            rewardVideoAd.load();
            return true;
        } catch (Exception e) {
            handleLoadFailed(seq, roundId, source, "exception", e.getMessage());
            return false;
        }
    }

    /**
     * Fails the round if no result arrives within ROUND_TIMEOUT_MS; the seq check makes the
     * runnable a no-op for rounds that already ended or were superseded.
     */
    private void scheduleRoundTimeout(final long seq, final long roundId, final AdTriggerEvent source) {
        cancelTimeout();
        timeoutRunnable = () -> {
            timeoutRunnable = null;
            if (!isCurrentRound(seq)) {
                return;
            }
            // Bumping roundSeq makes a late loaded or failed callback from this round stale.
            roundSeq++;
            roundState = RoundState.IDLE;
            currentRoundSource = null;
            lastSource = source;
            // Clearing coldReservePending lets applyPlacement consider maintenance again.
            if (source == AdTriggerEvent.COLD_START_RESERVE) {
                coldReservePending = false;
            }
            timeoutCount++;
            failedCount++;
            advanceCooldown();
            maintenancePending = countValidCaches() < TARGET_RESERVE_DEPTH;
            if (state != ManagerState.SHOWING) {
                state = isAdReady() ? ManagerState.READY : ManagerState.IDLE;
            }
            logEvent("AUCTION_ROUND_FAILED roundId=" + roundId
                + " source=" + source
                + " code=timeout"
                + " reserveDepthAfter=" + getReserveDepth()
                + " maintenancePending=" + maintenancePending);
            // Prefetch, close-fallback and enrichment rounds fail silently; every other source
            // reaches onAdLoadFailed.
            if (shouldNotifyFailure(source) && callback != null) {
                callback.onAdLoadFailed("timeout", "Rewarded ad auction round timed out");
            }
        };
        mainHandler.postDelayed(timeoutRunnable, ROUND_TIMEOUT_MS);
    }

    /**
     * Reached from the SDK failure callback and from a throwing load(); the seq check ignores
     * failures of finished or superseded rounds.
     */
    void handleLoadFailed(
        final long seq,
        final long roundId,
        AdTriggerEvent source,
        String code,
        String message
    ) {
        if (!isCurrentRound(seq)) {
            logFlow(source, "ignore_stale_failed", "NONE");
            return;
        }
        cancelTimeout();
        roundState = RoundState.IDLE;
        currentRoundSource = null;
        lastSource = source;
        if (source == AdTriggerEvent.COLD_START_RESERVE) {
            coldReservePending = false;
        }
        failedCount++;
        advanceCooldown();
        maintenancePending = countValidCaches() < TARGET_RESERVE_DEPTH;
        if (state != ManagerState.SHOWING) {
            state = isAdReady() ? ManagerState.READY : ManagerState.IDLE;
        }
        logEvent("AUCTION_ROUND_FAILED roundId=" + roundId
            + " source=" + source
            + " code=" + stringOrEmpty(code)
            + " reserveDepthAfter=" + getReserveDepth()
            + " maintenancePending=" + maintenancePending);
        logFlow(source, "load_failed_" + stringOrEmpty(code), "WAIT_COOLDOWN");
        if (shouldNotifyFailure(source) && callback != null) {
            callback.onAdLoadFailed(code, message == null ? "" : message);
        }
    }

    /**
     * Ends the live round successfully: clears the backoff, recomputes state and maintenance from
     * the cache, logs every cached eCPM, re-arms the validity timer and notifies onAdLoaded.
     */
    void handleLoaded(final long seq) {
        if (!isCurrentRound(seq)) {
            logFlow(AdTriggerEvent.OTHER_EXISTING_TRIGGER, "ignore_stale_loaded", "NONE");
            return;
        }
        cancelTimeout();
        // Round id and source come from fields because the loaded callback carries only seq.
        final long roundId = currentRoundId;
        final AdTriggerEvent source = currentRoundSource;
        roundState = RoundState.IDLE;
        currentRoundSource = null;
        lastSource = source;
        // Success clears the backoff entirely, so the next failure starts again at 15 s.
        retryAttempt = 0;
        cooldownUntil = 0L;
        loadedCount++;
        maintenancePending = countValidCaches() < TARGET_RESERVE_DEPTH;
        if (state != ManagerState.SHOWING) {
            state = isAdReady() ? ManagerState.READY : ManagerState.IDLE;
        }
        logEvent("AUCTION_ROUND_SUCCESS roundId=" + roundId
            + " source=" + source
            + " reserveDepthAfter=" + getReserveDepth()
            + " topEcpmAfter=" + formatEcpm(getTopEcpm())
            + " maintenancePending=" + maintenancePending);
        // A null cache list is treated as empty; eCPMs that are NaN, infinite or negative print as
        // "invalid".
        List<ATAdInfo> adInfos = rewardVideoAd == null
            ? Collections.<ATAdInfo>emptyList()
            : listOrEmpty(rewardVideoAd.checkValidAdCaches());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < adInfos.size(); i++) {
            ATAdInfo info = adInfos.get(i);
            if (i > 0) builder.append(" | ");
            builder.append("[").append(i).append("] ").append("ecpm=")
                .append(formatEcpm(validEcpm(info.getEcpm())))
                .append(" network=")
                .append(stringOrEmpty(info.getNetworkName()))
                .append(" placement=")
                .append(stringOrEmpty(info.getPlacementId()));
        }
        Log.i("TakuRewardVideo", "激励广告加载成功，缓存广告数量=" + adInfos.size() + " 全部ecpm -> " + builder.toString() + " source=" + source);
        scheduleRefresh();
        if (callback != null) {
            callback.onAdLoaded();
        }
        // A successful cold-start reserve schedules the enrichment decision 350 ms later.
        if (source == AdTriggerEvent.COLD_START_RESERVE) {
            coldReservePending = true;
            scheduleColdReserve();
        }
    }

    /**
     * Records whether a better ad may still arrive: a pending bidding attempt, or a loading ad
     * whose valid eCPM exceeds the top, or any valid one when there is no top. E.g. top 3.0 with a
     * loading ad at 4.5 sets higherPriceWaiting; loading ads at 2.0 and NaN do not.
     */
    void handleMultipleLoaded(ATRequestingInfo requestingInfo) {
        List<ATAdInfo> bidding = requestingInfo == null
            ? Collections.<ATAdInfo>emptyList()
            : listOrEmpty(requestingInfo.getBiddingAttemptAdInfoList());
        List<ATAdInfo> loading = requestingInfo == null
            ? Collections.<ATAdInfo>emptyList()
            : listOrEmpty(requestingInfo.getLoadingAdInfoList());
        Double top = currentTopEcpm();
        boolean higherLoading = false;
        for (ATAdInfo info : loading) {
            Double loadingEcpm = validEcpm(info == null ? Double.NaN : info.getEcpm());
            if (loadingEcpm != null && (top == null || loadingEcpm > top)) {
                higherLoading = true;
                break;
            }
        }
        higherPriceWaiting = !bidding.isEmpty() || higherLoading;
        logEvent("MULTIPLE_LOADED_OBSERVE roundId=" + currentRoundId
            + " reserveDepth=" + getReserveDepth()
            + " loadingCount=" + loading.size()
            + " biddingCount=" + bidding.size()
            + " higherPriceLoading=" + higherLoading
            + " pendingBidding=" + !bidding.isEmpty());
        // Only a single ad cached after the cold-start round: try to enrich the reserve
        if (!higherPriceWaiting
            && roundState == RoundState.IDLE
            && lastSource == AdTriggerEvent.COLD_START_RESERVE
            && enrichmentRounds < MAX_ENRICHMENT_ROUNDS
            && countValidCaches() == 1) {
            // Rescheduling cancels any earlier pending check and restarts the repost count.
            scheduleColdReserve();
        }
    }

    /**
     * One-shot per open cycle via replenished. It stores the shown ad's eCPM and network before
     * reporting, so the show report and later click and close reports carry them, then starts a
     * prefetch refill while the ad plays.
     */
    void handlePlayStart(ATAdInfo adInfo) {
        if (cycleClosed || showCycleId <= 0L) {
            return;
        }
        if (replenished) {
            replenishedSkipCount++;
            logEvent("SHOW_CYCLE_REFILL_SKIP showCycleId=" + showCycleId
                + " reason=ALREADY_REPLENISHED");
            return;
        }
        replenished = true;
        rewardShowCount++;
        state = ManagerState.SHOWING;
        rewardGranted = false;
        playFailed = false;
        recordEcpm(adInfo);
        reportShow(adInfo);
        if (callback != null) callback.onAdShown(placementIdOf(adInfo));
        refillAfterShow(AdTriggerEvent.PLAY_START_PREFETCH);
    }

    /**
     * Delivers onRewardVerified at most once per open cycle, and rewardGranted later selects the
     * rewarded close report; any throwable from the audit is swallowed so the callback still
     * fires.
     */
    void handleRewardGranted(ATAdInfo adInfo) {
        if (cycleClosed || showCycleId <= 0L || rewardGranted) {
            return;
        }
        rewardGranted = true;
        try {
            RewardAuditor.audit();
        } catch (Throwable throwable) {
        }
        if (callback != null) callback.onRewardVerified(placementIdOf(adInfo));
        logFlow(AdTriggerEvent.PLAY_START_PREFETCH, "reward_granted", "NONE");
    }

    /**
     * Reports only the first click of a cycle; playFailed is reset at show start and at play
     * start.
     */
    void handleClick(ATAdInfo adInfo) {
        if (cycleClosed || showCycleId <= 0L) return;
        if (playFailed) return;
        playFailed = true;
        reportClick(adInfo);
    }

    /**
     * tryCloseCycle makes close and show-error mutually exclusive and one-shot per cycle.
     */
    void handleClosed(ATAdInfo adInfo) {
        if (!tryCloseCycle()) {
            return;
        }
        if (rewardGranted) {
            reportRewardedClose(adInfo);
        } else {
            reportUnrewardedClose(adInfo);
        }
        // If play start already attempted this cycle's refill, close does not try again; otherwise
        // onCycleEnded attempts a CLOSE_FALLBACK refill.
        boolean refillAlreadyStarted = lastRefillCycleId == showCycleId;
        logEvent("SHOW_CYCLE_CLOSE showCycleId=" + showCycleId
            + " refillAlreadyStarted=" + refillAlreadyStarted);
        if (callback != null) callback.onAdClosed(placementIdOf(adInfo));
        onCycleEnded(!refillAlreadyStarted);
        logStage("SHOW_CLOSE");
    }

    /**
     * Treats a play failure as an unrewarded close plus a failure: the backoff advances first, so
     * the refill attempted in onCycleEnded runs against an active cooldown.
     */
    void handleShowError(AdError error, ATAdInfo adInfo) {
        if (!tryCloseCycle()) {
            return;
        }
        reportUnrewardedClose(adInfo);
        failedCount++;
        advanceCooldown();
        maintenancePending = countValidCaches() < TARGET_RESERVE_DEPTH;
        logEvent("SHOW_CYCLE_ERROR showCycleId=" + showCycleId
            + " refillAlreadyStarted=" + (lastRefillCycleId == showCycleId)
            + " maintenancePending=" + maintenancePending);
        if (callback != null) {
            callback.onAdShowFailed(placementIdOf(adInfo), error == null ? "unknown" : String.valueOf(error.getCode()), error == null ? "" : error.getFullErrorInfo());
        }
        onCycleEnded(lastRefillCycleId != showCycleId);
        logStage("SHOW_ERROR");
    }

    /**
     * Returns true only for the first terminal callback of an open cycle, marking it closed.
     */
    private boolean tryCloseCycle() {
        if (!cycleClosed && showCycleId > 0L) {
            cycleClosed = true;
            return true;
        }
        return false;
    }

    /**
     * A placement deferred during the show takes precedence over the refill: the ad object is
     * rebuilt and a cold-start reserve round begins. showCycleId is cleared only after the refill
     * so refillAfterShow still sees the ending cycle's id, and the timer restarts because state is
     * no longer SHOWING.
     */
    private void onCycleEnded(boolean refillIfNeeded) {
        state = isAdReady() ? ManagerState.READY : ManagerState.IDLE;
        if (consumePendingPlacement()) {
            startRound(AdTriggerEvent.COLD_START_RESERVE, 0L);
        } else if (refillIfNeeded) {
            refillAfterShow(AdTriggerEvent.CLOSE_FALLBACK);
        }
        showCycleId = 0L;
        scheduleRefresh();
    }

    /**
     * lastRefillCycleId is set before startRound, so even a refused refill counts as this cycle's
     * one attempt and a later close will not retry it; a refusal flags maintenance when below
     * reserve depth.
     */
    private void refillAfterShow(AdTriggerEvent source) {
        final long cycleId = showCycleId;
        if (!RewardPolicy.policy.shouldRefill(cycleId, lastRefillCycleId)) {
            replenishedSkipCount++;
            logEvent("SHOW_CYCLE_REFILL_SKIP showCycleId=" + cycleId
                + " reason=ALREADY_REPLENISHED");
            return;
        }
        lastRefillCycleId = cycleId;
        if (startRound(source, cycleId)) {
            logEvent("SHOW_CYCLE_REFILL showCycleId=" + cycleId
                + " roundId=" + currentRoundId
                + " source=" + source
                + " action=STARTED");
            return;
        }
        if (countValidCaches() < TARGET_RESERVE_DEPTH) {
            maintenancePending = true;
        }
        logEvent("SHOW_CYCLE_REFILL_SKIP showCycleId=" + cycleId
            + " reason=" + (roundState == RoundState.LOADING ? "ROUND_LOADING" : "POLICY_BLOCKED")
            + " maintenancePending=" + maintenancePending);
    }

    /**
     * Arms one 20-minute check, only in foreground with an ad object and outside a show. If the ad
     * is still ready it keeps READY, clears maintenance at full reserve and re-arms; if not and no
     * round is loading it starts a CACHE_EXPIRED round, whose successful load re-arms the timer.
     */
    private void scheduleRefresh() {
        cancelRefresh();
        if (!foreground || rewardVideoAd == null || state == ManagerState.SHOWING) {
            return;
        }
        refreshRunnable = () -> {
            refreshRunnable = null;
            if (state == ManagerState.SHOWING) {
                scheduleRefresh();
            } else if (isAdReady()) {
                state = ManagerState.READY;
                if (countValidCaches() >= TARGET_RESERVE_DEPTH) {
                    maintenancePending = false;
                }
                logFlow(AdTriggerEvent.CACHE_RECHECK, "cache_still_ready", "RESCHEDULE");
                scheduleRefresh();
            } else if (roundState == RoundState.IDLE) {
                state = ManagerState.IDLE;
                maintenancePending = true;
                startRound(AdTriggerEvent.CACHE_EXPIRED, 0L);
            }
        };
        mainHandler.postDelayed(refreshRunnable, VALIDITY_REFRESH_MS);
    }

    /**
     * Decides after 350 ms whether to run the single enrichment round. While higherPriceWaiting it
     * reposts itself up to 12 more times, so the decision comes at most 13 × 350 = 4550 ms after
     * scheduling; then it asks the policy, clears coldReservePending and either enriches or
     * records whether maintenance is needed.
     */
    private void scheduleColdReserve() {
        cancelRetry();
        coldReservePending = true;
        retryCount = 0;
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                retryRunnable = null;
                if (higherPriceWaiting && retryCount < MAX_ENRICHMENT_RETRIES) {
                    retryCount++;
                    // The field is restored so cancelRetry can still remove the reposted instance.
                    retryRunnable = this;
                    mainHandler.postDelayed(this, ENRICHMENT_RETRY_DELAY_MS);
                    return;
                }
                boolean enrich = RewardPolicy.policy.shouldEnrich(
                    countValidCaches(),
                    TARGET_RESERVE_DEPTH,
                    enrichmentRounds,
                    MAX_ENRICHMENT_ROUNDS,
                    roundState == RoundState.LOADING,
                    higherPriceWaiting,
                    state == ManagerState.SHOWING
                );
                coldReservePending = false;
                if (enrich) {
                    startRound(AdTriggerEvent.COLD_START_ENRICHMENT, 0L);
                } else {
                    maintenancePending = countValidCaches() < TARGET_RESERVE_DEPTH;
                    logEvent((higherPriceWaiting ? "WAIT_CURRENT_ROUND" : "COLD_RESERVE_SETTLED")
                        + " reserveDepth=" + getReserveDepth()
                        + " enrichmentRounds=" + enrichmentRounds
                        + " requestingPending=" + higherPriceWaiting
                        + " maintenancePending=" + maintenancePending);
                }
            }
        };
        mainHandler.postDelayed(retryRunnable, ENRICHMENT_RETRY_DELAY_MS);
    }

    private ATRewardVideoListener createListener(long seq, long roundId, AdTriggerEvent source) {
        return new RewardListenerAdapter(this, seq, roundId, source);
    }

    /**
     * Only the latest request is kept; an earlier deferred placement is overwritten.
     */
    private void setPendingPlacement(String requestedPlacementId, AdTriggerEvent source) {
        pendingPlacementId = requestedPlacementId;
        pendingSource = source;
        logPlacementChange(source, "placement_change_deferred", "WAIT_CURRENT_AD_TERMINAL", placementId, requestedPlacementId);
    }

    /**
     * Clears the pending fields in every case and rebuilds only for a non-empty placement that
     * differs from the current one. sdkInitDone is set so a later SDK_INIT_SUCCESS bind does not
     * start a second cold-start reserve, since the caller starts one itself.
     */
    private boolean consumePendingPlacement() {
        String targetPlacementId = pendingPlacementId;
        AdTriggerEvent source = pendingSource;
        pendingPlacementId = null;
        pendingSource = null;
        if (targetPlacementId == null || targetPlacementId.isEmpty() || targetPlacementId.equals(placementId)) {
            return false;
        }
        String oldPlacementId = placementId;
        resetState();
        placementId = targetPlacementId;
        ensureAd();
        sdkInitDone = true;
        logPlacementChange(source == null ? AdTriggerEvent.OTHER_EXISTING_TRIGGER : source, "pending_placement_applied", "REBUILD_SINGLE_OBJECT", oldPlacementId, targetPlacementId);
        return true;
    }

    /**
     * Bumping roundSeq first makes any callback from the old listener stale. Listeners are
     * detached before destroyAd, and each SDK call is guarded separately so one exception does not
     * skip the rest. Show-cycle fields other than replenished are left to the caller.
     */
    private void resetState() {
        ++roundSeq;
        cancelTimeout();
        cancelRefresh();
        cancelRetry();
        if (rewardVideoAd != null) {
            try { rewardVideoAd.setAdListener(null); } catch (Exception ignored) {}
            try { rewardVideoAd.setAdMultipleLoadedListener(null); } catch (Exception ignored) {}
            try { rewardVideoAd.destroyAd(); } catch (Exception ignored) {}
        }
        rewardVideoAd = null;
        roundState = RoundState.IDLE;
        state = ManagerState.IDLE;
        currentRoundSource = null;
        lastSource = null;
        retryAttempt = 0;
        cooldownUntil = 0L;
        sdkInitDone = false;
        enrichmentRounds = 0;
        higherPriceWaiting = false;
        coldReservePending = false;
        maintenancePending = false;
        replenished = false;
    }

    /**
     * The index is capped at the last entry: retryAttempt 0 gives now + 15 s, 1 gives 30 s, 2
     * gives 60 s, 3 or more give 120 s. Only handleLoaded and resetState reset the count.
     */
    private void advanceCooldown() {
        int idx = Math.min(retryAttempt, RETRY_DELAYS_MS.length - 1);
        cooldownUntil = System.currentTimeMillis() + RETRY_DELAYS_MS[idx];
        retryAttempt++;
    }

    /**
     * Never overrides SHOWING; readiness wins over a loading round, so a ready ad with a refill in
     * flight reports READY.
     */
    private void syncState() {
        if (state == ManagerState.SHOWING) {
            return;
        }
        if (isAdReady()) {
            state = ManagerState.READY;
        } else if (roundState == RoundState.LOADING) {
            state = ManagerState.LOADING;
        } else {
            state = ManagerState.IDLE;
        }
    }

    /**
     * A callback belongs to the live round only if its seq matches and the round is still loading;
     * after success, failure or timeout roundState is IDLE, so duplicate callbacks are ignored as
     * well.
     */
    private boolean isCurrentRound(long seq) {
        return seq == roundSeq && roundState == RoundState.LOADING;
    }

    /**
     * Every source outside these three, including maintenance and cold-start reserve, reports its
     * failures to the listener.
     */
    private boolean shouldNotifyFailure(AdTriggerEvent source) {
        return source != AdTriggerEvent.PLAY_START_PREFETCH
            && source != AdTriggerEvent.CLOSE_FALLBACK
            && source != AdTriggerEvent.COLD_START_ENRICHMENT;
    }

    /**
     * Any exception, including one from a null context, counts as offline.
     */
    private boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager == null
                    ? null
                    : connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * SDK exceptions count as not ready.
     */
    private boolean isAdReady() {
        try {
            return rewardVideoAd != null && rewardVideoAd.isAdReady();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * If the cache query throws, falls back to 1 when the ad is ready and 0 otherwise.
     */
    private int countValidCaches() {
        try {
            List<ATAdInfo> caches = rewardVideoAd == null ? null : rewardVideoAd.checkValidAdCaches();
            return caches == null ? 0 : caches.size();
        } catch (Exception ignored) {
            return isAdReady() ? 1 : 0;
        }
    }

    private int getReserveDepth() {
        return -1;
    }

    /**
     * Valid eCPM of the top cached ad, or null when there is no ad object, no top ad, an invalid
     * value or an exception.
     */
    private Double currentTopEcpm() {
        try {
            ATAdStatusInfo statusInfo = rewardVideoAd == null ? null : rewardVideoAd.checkAdStatus();
            ATAdInfo topAd = statusInfo == null ? null : statusInfo.getATTopAdInfo();
            return validEcpm(topAd == null ? Double.NaN : topAd.getEcpm());
        } catch (Exception ignored) {
            return null;
        }
    }

    private Double getTopEcpm() {
        return null;
    }

    /**
     * NaN, infinite and negative values become null; zero stays valid.
     */
    private Double validEcpm(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) || value < 0 ? null : value;
    }

    /**
     * Maps trigger names onto round sources; null becomes EMPTY_INVENTORY and unlisted sources
     * pass through unchanged.
     */
    private AdTriggerEvent mapSource(AdTriggerEvent source) {
        if (source == AdTriggerEvent.CACHE_RECHECK) return AdTriggerEvent.CACHE_EXPIRED;
        if (source == AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY) return AdTriggerEvent.SHOW_ATTEMPT_NOT_READY;
        if (source == AdTriggerEvent.SDK_INIT_SUCCESS) return AdTriggerEvent.COLD_START_RESERVE;
        return source == null ? AdTriggerEvent.EMPTY_INVENTORY : source;
    }

    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    private void cancelRefresh() {
        if (refreshRunnable != null) {
            mainHandler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
    }

    private void cancelRetry() {
        if (retryRunnable != null) {
            mainHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    /**
     * Package-private accessors read by the adapter's play-end check.
     */
    long getShowCycleId() {
        return showCycleId;
    }

    boolean isCycleClosed() {
        return cycleClosed;
    }

    AdSdkListener getCallback() {
        return callback;
    }

    /**
     * During an open cycle reports use the group captured at show start, otherwise the latest
     * round's group.
     */
    private String getShowGroupId() {
        return showCycleId > 0 ? showGroupId : roundGroupId;
    }

    /**
     * Tallies rounds by source; the final group of sources all share inventoryEmptyCount, and
     * sources outside every branch only add to roundCount.
     */
    private void recordRoundSource(AdTriggerEvent source) {
        roundCount++;
        if (source == AdTriggerEvent.COLD_START_RESERVE) {
            coldReserveCount++;
        } else if (source == AdTriggerEvent.COLD_START_ENRICHMENT) {
            coldEnrichmentCount++;
        } else if (source == AdTriggerEvent.PLAY_START_PREFETCH) {
            prefetchCount++;
        } else if (source == AdTriggerEvent.CLOSE_FALLBACK) {
            closeFallbackCount++;
        } else if (source == AdTriggerEvent.RESERVE_MAINTENANCE) {
            maintenanceCount++;
        } else if (source == AdTriggerEvent.EMPTY_INVENTORY
            || source == AdTriggerEvent.CACHE_EXPIRED
            || source == AdTriggerEvent.SHOW_ATTEMPT_NOT_READY
            || source == AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY
            || source == AdTriggerEvent.PAGE_ENTER
            || source == AdTriggerEvent.OTHER_EXISTING_TRIGGER) {
            inventoryEmptyCount++;
        }
    }

    /**
     * The two close reports differ only in behaviour code, chosen by rewardGranted in
     * handleClosed.
     */
    private void reportRewardedClose(ATAdInfo adInfo) {
        reportBehavior(adInfo, 4);
    }

    private void reportUnrewardedClose(ATAdInfo adInfo) {
        reportBehavior(adInfo, 3);
    }

    private void reportClick(ATAdInfo adInfo) {
        reportBehavior(adInfo, 5);
    }

    /**
     * Sends two reports per show, one now and one 50 ms later on the main handler. The delayed one
     * re-reads the group id, eCPM, network and trigger fields as they stand when it runs.
     */
    private void reportShow(ATAdInfo adInfo) {
        if (adInfo == null) return;
        try {
            String groupId = TakuAdManager.getInstance().getGroupId();
            // Stored so later click and close reports for this show carry the same eCPM and
            // network.
            lastEcpm = adInfo.getEcpm();
            networkName = stringOrEmpty(adInfo.getNetworkName());
            String showGroupId = getShowGroupId();
            String requestId = adInfo.getRequestId();
            String placementId = adInfo.getPlacementId();
            AdBehaviorReporter.reportAdBehavior(1, 1, groupId, showGroupId, requestId, placementId, networkName, lastEcpm, triggerPoint == null ? "" : triggerPoint.getValue(), pointFlag, triggerIndex, triggerLevel, adInfo.getShowId());
            mainHandler.postDelayed(() -> {
                try {
                    String delayedShowGroupId = getShowGroupId();
                    String delayedRequestId = adInfo.getRequestId();
                    String delayedPlacementId = adInfo.getPlacementId();
                    AdBehaviorReporter.reportAdBehavior(1, 2, groupId, delayedShowGroupId, delayedRequestId, delayedPlacementId, networkName, lastEcpm, triggerPoint == null ? "" : triggerPoint.getValue(), pointFlag, triggerIndex, triggerLevel, adInfo.getShowId());
                } catch (Exception e) {
                    Log.w("TakuRewardVideo", "Failed to report reward show", e);
                }
            }, 50L);
        } catch (Exception e) {
            Log.w("TakuRewardVideo", "Failed to report reward request", e);
        }
    }

    /**
     * Takes eCPM and network from the values stored at play start rather than from adInfo; a null
     * adInfo sends nothing.
     */
    private void reportBehavior(ATAdInfo adInfo, int behavior) {
        if (adInfo == null) return;
        try {
            String groupId = TakuAdManager.getInstance().getGroupId();
            String showGroupId = getShowGroupId();
            String requestId = adInfo.getRequestId();
            String placementId = adInfo.getPlacementId();
            AdBehaviorReporter.reportAdBehavior(1, behavior, groupId, showGroupId, requestId, placementId, networkName, lastEcpm, triggerPoint == null ? "" : triggerPoint.getValue(), pointFlag, triggerIndex, triggerLevel, adInfo.getShowId());
        } catch (Exception e) {
            Log.w("TakuRewardVideo", "Failed to report reward behavior", e);
        }
    }

    private void recordEcpm(ATAdInfo adInfo) {
        if (adInfo == null) return;
        try {
            lastEcpm = adInfo.getEcpm();
            networkName = stringOrEmpty(adInfo.getNetworkName());
        } catch (Exception ignored) {
        }
    }

    /**
     * Falls back to the bound placement when the SDK passes no ad info.
     */
    String placementIdOf(ATAdInfo adInfo) {
        return adInfo == null ? placementId : adInfo.getPlacementId();
    }

    /**
     * Runs inline when already on the main thread, so handlers fire before a main-thread SDK
     * callback returns; from other threads it posts in order to the main handler.
     */
    void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private List<ATAdInfo> listOrEmpty(List<ATAdInfo> source) {
        return source == null ? Collections.<ATAdInfo>emptyList() : source;
    }

    private String stringOrEmpty(String source) {
        return source == null ? "" : source;
    }

    private void logEvent(String message) {
    }

    /**
     * Writes one AD_FLOW line with the current placement, both states, the round id and every
     * decision counter.
     */
    private void logFlow(AdTriggerEvent source, String event, String action) {
        Log.i("AD_FLOW", "type=reward"
            + " placement=" + placementId
            + " source=" + source
            + " managerState=" + state
            + " roundState=" + roundState
            + " roundId=" + currentRoundId
            + " event=" + event
            + " action=" + action
            + " cacheCount=" + getReserveDepth()
            + " ensure=" + ensureCalls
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

    private void logPlacementChange(AdTriggerEvent source, String event, String action, String oldPlacementId, String newPlacementId) {
        Log.i("AD_FLOW", "type=reward source=" + source
            + " event=" + event
            + " action=" + action
            + " old_placement=" + oldPlacementId
            + " new_placement=" + newPlacementId);
    }

    /**
     * A null eCPM, from validEcpm or an empty query, prints as "invalid".
     */
    private String formatEcpm(Double ecpm) {
        if (ecpm == null) {
            return "invalid";
        }
        return String.valueOf(ecpm);
    }

    private void logStage(String stage) {
    }
}
