package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Re-reads the ad config every 200 ms, at most 30 times, while it still shows the watch-ad state
suspend fun loadPreAd(adState: MutableState<AdInfo>) {
    var attempt = 1
    if (attempt >= 31) {
        return
    }
    delay(200L)
    do {
        val adInfo = AdConfigReader.buildAdConfig()
        applyUiState(adState, adInfo)
        // Each result is forwarded before the check, including the last one. Polling stops once
        // the status leaves 看广告.
        if (!(adInfo.externalModeButtonText == "看广告") || ++attempt >= 31) {
            return
        }
        delay(200L)
    } while (true)
}
