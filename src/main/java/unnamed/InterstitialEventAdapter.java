/*
 * Relays the SDK's interstitial callbacks onto the main thread and applies them to the
 * controller's fields, with each instance bound to the load sequence startLoad created it for.
 * Load, failure, click and show events are dropped once that sequence is no longer current. Close
 * and video-error events go through the controller's terminal handling, which compares the
 * sequence with the active show instead.
 */
package unnamed;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialListener;

class InterstitialEventAdapter implements ATInterstitialListener {
    private final InterstitialAdController controller;
    /**
     * Load generation of this listener, compared with the controller's sequence and activeSeq.
     */
    private final long seq;

    InterstitialEventAdapter(InterstitialAdController controller, long seq) {
        this.controller = controller;
        this.seq = seq;
    }

    @Override
    public void onInterstitialAdLoaded() {
        controller.runOnMainThread(() -> {
            if (!controller.isCurrentSeq(seq)) {
                controller.logEventSimple(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "ignore_stale_loaded");
                return;
            }
            // Success clears the backoff, so the next failure waits 15 s again, and starts the
            // cache recheck.
            controller.cancelLoadTimeout();
            controller.state = AdState.READY;
            controller.retryIndex = 0;
            controller.cooldownUntil = 0L;
            controller.loadedCount = controller.loadedCount + 1L;
            controller.scheduleReady();
            controller.logEventSimple(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER, "loaded");
            if (controller.adCallback != null) {
                controller.adCallback.onAdLoaded();
            }
        });
    }

    @Override
    public void onInterstitialAdLoadFail(AdError error) {
        // A null error is reported as code unknown with an empty message.
        controller.runOnMainThread(() -> controller.onLoadFailed(seq,
                error == null ? "unknown" : String.valueOf(error.getCode()),
                error == null ? "" : error.getFullErrorInfo()));
    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo ad) {
        controller.runOnMainThread(() -> {
            // Only the first click per show is forwarded; onInterstitialAdShow resets the flag.
            if (!controller.isCurrentSeq(seq) || controller.clicked) {
                return;
            }
            controller.clicked = true;
            if (controller.adCallback != null) {
                controller.adCallback.onAdClicked(ad.getPlacementId());
            }
            controller.reportClick(ad);
        });
    }

    @Override
    public void onInterstitialAdShow(ATAdInfo ad) {
        controller.runOnMainThread(() -> {
            if (!controller.isCurrentSeq(seq)) {
                return;
            }
            // A show callback arriving after that show already ended, or for a different show,
            // must not bring SHOWING back.
            if (controller.activeSeq != seq || controller.terminated) {
                controller.logTerminal(TakuAdManager.AdTriggerEvent.AFTER_AD_SHOW,
                        "interstitial_late_show_ignored", "NO_OP", "SHOW", controller.terminalReason, null, null);
                return;
            }
            // Saved so terminal handling can report and close with this ad when its own event
            // carries none.
            controller.currentAd = ad;
            controller.state = AdState.SHOWING;
            controller.adActive = true;
            controller.clicked = false;
            controller.cancelReadyCheck();
            controller.reportShow(ad);
            controller.logEventSimple(TakuAdManager.AdTriggerEvent.AFTER_AD_SHOW, "show_started");
            if (controller.adCallback != null) {
                controller.adCallback.onAdShow(ad.getPlacementId());
            }
        });
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo ad) {
        // Posted with close notification on; handleTerminal ignores it unless seq is the active
        // show.
        controller.postTerminal(seq, InterstitialAdController.CloseReason.CLOSED, ad, null, true);
    }

    @Override
    public void onInterstitialAdVideoStart(ATAdInfo ad) {
    }

    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo ad) {
    }

    @Override
    public void onInterstitialAdVideoError(AdError error) {
        controller.runOnMainThread(() -> {
            controller.logTerminal(TakuAdManager.AdTriggerEvent.OTHER_EXISTING_TRIGGER,
                    "interstitial_video_error", "HANDLE_TERMINAL", "VIDEO_ERROR",
                    controller.terminalReason, null, error);
            // Already on the main thread here, so handleTerminal is called directly; this event
            // has no ad info, so the one saved at show time is passed.
            controller.handleTerminal(seq, InterstitialAdController.CloseReason.VIDEO_ERROR, controller.currentAd,
                    error, true);
        });
    }
}
