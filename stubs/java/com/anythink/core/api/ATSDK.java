// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

/** SDK entry point. The stand-in ads need no account or network, so init has nothing to set up. */
public final class ATSDK {
    private ATSDK() {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void initCustomMap(Map<String, Object> customMap) {
    }

    public static void initPlacementCustomMap(String placementId, Map<String, Object> customMap) {
    }
}
