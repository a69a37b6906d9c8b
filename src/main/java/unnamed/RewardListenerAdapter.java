/*
 * Relays every rewarded-video callback for one auction round to the manager, each through
 * runOnMain so manager state is only touched on the main thread. Each adapter captures its round's
 * seq, roundId and source when it is created. Load success and failure hand seq back so the
 * manager can drop callbacks from a superseded round. Show-side callbacks carry no round data and
 * are filtered by the manager's show-cycle fields instead.
 */
package unnamed;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import unnamed.TakuAdManager.AdTriggerEvent;

class RewardListenerAdapter implements ATRewardVideoListener {
    private final RewardVideoManager owner;
    private final long seq;
    private final long roundId;
    private final AdTriggerEvent source;

    RewardListenerAdapter(RewardVideoManager owner, long seq, long roundId, AdTriggerEvent source) {
        this.owner = owner;
        this.seq = seq;
        this.roundId = roundId;
        this.source = source;
    }

    @Override public void onReward(ATAdInfo adInfo) {
        owner.runOnMain(() -> owner.handleRewardGranted(adInfo));
    }

    @Override public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
        owner.runOnMain(() -> owner.handleClosed(adInfo));
    }

    @Override public void onRewardedVideoAdFailed(AdError error) {
        // A null error is reported as code "unknown" with empty detail text, so neither the
        // failure path nor the app callback receives null.
        owner.runOnMain(() -> owner.handleLoadFailed(
            seq, roundId, source,
            error == null ? "unknown" : String.valueOf(error.getCode()),
            error == null ? "" : error.getFullErrorInfo()));
    }

    @Override public void onRewardedVideoAdLoaded() {
        owner.runOnMain(() -> owner.handleLoaded(seq));
    }

    @Override public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
        owner.runOnMain(() -> owner.handleClick(adInfo));
    }

    @Override public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
        owner.runOnMain(() -> {
            // Play-end is forwarded only while a show cycle is open and a listener is registered;
            // after close, destroy or before any show it is dropped.
            if (owner.isCycleClosed() || owner.getShowCycleId() <= 0 || owner.getCallback() == null) {
                return;
            }
            owner.getCallback().onAdCompleted(owner.placementIdOf(adInfo));
        });
    }

    @Override public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo adInfo) {
        owner.runOnMain(() -> owner.handleShowError(error, adInfo));
    }

    @Override public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
        owner.runOnMain(() -> owner.handlePlayStart(adInfo));
    }
}
