/*
 * When the page is in its main state, fetches system info, starts the ad manager from it, then
 * warms up the audio API; a failed fetch is swallowed and the warm-up still runs.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi

internal class AdInitLambda(
    private val api: AudioApi,
    private val pageState: MutableState<PageState>,
    private val ads: AdManager
) {
    suspend operator fun invoke() {
                    // In any other state nothing runs, not even the warm-up.
                    if (getPlayState(pageState) != PageState.Main.INSTANCE) return
                    runCatching { api.fetchSystemInfo() }
                        .onSuccess { info ->
                            if (info.appId.isNotEmpty() && info.appKey.isNotEmpty()) {
                                // Runs only when appId and appKey are both non-empty; a slot map
                                // with no values passes an empty id.
                                ads.initialize(
                                    getAppContext(),
                                    AdConfig(
                                        info.appId,
                                        info.appKey,
                                        info.rewardedVideo.values.firstOrNull().orEmpty(),
                                        info.interstitial.values.firstOrNull().orEmpty(),
                                        info.banner.values.firstOrNull().orEmpty()
                                    )
                                )
                            }
                        }
                    api.warmUp()
                }
}
