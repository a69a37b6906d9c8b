package unnamed;

import android.util.Log;

/** Counts the rewards granted in this process, for the AD_FLOW log. */
final class RewardAuditor {

    private static int granted;

    private RewardAuditor() {
    }

    static void audit() {
        granted++;
        Log.i("AD_FLOW", "type=reward event=reward_audit granted=" + granted);
    }
}
