// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.core.api;

public interface ATAdMultipleLoadedListener {
    void onAdMultipleLoaded(ATRequestingInfo requestingInfo);
}
