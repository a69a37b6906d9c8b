package unnamed;

/** State of the interstitial controller's single ad. */
enum AdState {
    IDLE,
    LOADING,
    READY,
    SHOWING,
    CONSUMED,
    FAILED,
    EXPIRED,
    DESTROYED
}
