/*
 * Passes the ad object's multiple-loaded notification on to the reward manager, moving onto the
 * main thread before the manager looks at the bidding and loading lists.
 */
package unnamed;

import com.anythink.core.api.ATAdMultipleLoadedListener;
import com.anythink.core.api.ATRequestingInfo;

class MultipleLoadedListenerAdapter implements ATAdMultipleLoadedListener {
    private final RewardVideoManager owner;

    MultipleLoadedListenerAdapter(RewardVideoManager owner) {
        this.owner = owner;
    }

    @Override public void onAdMultipleLoaded(ATRequestingInfo requestingInfo) {
        owner.runOnMain(() -> owner.handleMultipleLoaded(requestingInfo));
    }
}
