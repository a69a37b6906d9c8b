// Interim stand-in for src/main/java/com/priratra/chengziqipao/AdBehaviorReporter.java (part `start`),
// which does not compile until MyApplication and AdBehaviorTracker do; it lets the ad layer build and
// be tested meanwhile. Delete this file when the real one compiles.
package com.priratra.chengziqipao;

import android.util.Log;

public class AdBehaviorReporter {

    public static void reportAdBehavior(int adType, int behaviorType, String groupId,
                                        String requestId, String adUniqueId, String placementId, String adSource,
                                        double secondPrice, String scenarioName,
                                        boolean isDeveloperTest, int daySpeed, int pieceSpeed, String adTrigger) {
        Log.i("AdBehaviorReporter", "type=" + adType + " behavior=" + behaviorType
                + " placementId=" + placementId + " price=" + secondPrice + " scenario=" + scenarioName);
    }
}
