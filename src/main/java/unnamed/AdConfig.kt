package unnamed

/** The Taku credentials and ad-unit ids that the server's system info hands to AdManager.initialize. */
data class AdConfig(
    val appId: String,
    val appKey: String,
    val rewardedAdId: String,
    val interstitialAdId: String,
    val bannerAdId: String = "",
    val splashAdId: String = ""
)
