// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.core.api;

import java.util.Collections;
import java.util.List;

/** Progress of a multi-ad load: the stand-in has no bids or loads outstanding. */
public class ATRequestingInfo {
    public List<ATAdInfo> getBiddingAttemptAdInfoList() {
        return Collections.emptyList();
    }

    public List<ATAdInfo> getLoadingAdInfoList() {
        return Collections.emptyList();
    }
}
