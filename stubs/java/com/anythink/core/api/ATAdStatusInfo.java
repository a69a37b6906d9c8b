// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.core.api;

/** Status of an ad object: its best cached ad, or null. */
public class ATAdStatusInfo {
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
