package unnamed

/**
 * The pre-ad config as AdConfigReader.buildAdConfig merges it from AdConfig and the pre_ad_config
 * cache. serverStatusType 3 opens the pre-ad page; isExternalModeButtonEnabled shows its panel.
 */
data class AdInfo(
    val serverStatusType: Int,
    val serverNumberOfAds: Int,
    val imageOfAds: String,
    val openScreenImage: String,
    val titleOfAds: String,
    val buttonCooldown: Int,
    val combineInterstitial: Int,
    val externalModeButtonText: String,
    val popupWords: List<String>,
    val imageList: List<String>,
    val isExternalModeButtonEnabled: Boolean
) {
    // The short names the scaffold reads: the status type, the button label ("看广告" until the
    // server sends one) and the ad image the server hands out.
    fun type(): Int = serverStatusType
    fun label(): String = externalModeButtonText
    fun slotId(): String = imageOfAds
}
