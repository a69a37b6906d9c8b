// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.core.api;

import java.util.UUID;

/** One filled ad: its placement, price and ids. */
public class ATAdInfo {
    private final String placementId;
    private final double ecpm;
    private final String requestId = UUID.randomUUID().toString();
    private final String showId = UUID.randomUUID().toString();

    public ATAdInfo(String placementId, double ecpm) {
        this.placementId = placementId;
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getShowId() {
        return showId;
    }

    public String getNetworkName() {
        return "stand-in";
    }
}
