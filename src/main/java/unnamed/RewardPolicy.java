package unnamed;

/** When RewardVideoManager may start a load round, keep its reserve, refill after a show or enrich it. */
final class RewardPolicy {

    static final RewardPolicy policy = new RewardPolicy();

    /** Priority sources may load with an ad ready, to deepen the reserve. */
    boolean canStartRound(boolean loading, boolean ready, boolean priority, boolean cooldownPassed) {
        return !loading && cooldownPassed && (!ready || priority);
    }

    boolean shouldMaintain(boolean pending, int caches, int target, boolean loading,
                           boolean cooldownPassed, boolean showing) {
        return (pending || caches < target) && !loading && cooldownPassed && !showing;
    }

    /** One refill per show cycle; cycle 0 means none is active. */
    boolean shouldRefill(long cycleId, long lastRefillCycleId) {
        return cycleId > 0 && cycleId != lastRefillCycleId;
    }

    boolean shouldEnrich(int caches, int target, int rounds, int maxRounds, boolean loading,
                         boolean higherPriceWaiting, boolean showing) {
        return caches < target && rounds < maxRounds && !loading && !higherPriceWaiting && !showing;
    }
}
