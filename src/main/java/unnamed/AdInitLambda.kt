package unnamed

import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi

class AdInitLambda(
    private val api: AudioApi,
    private val pageState: MutableState<PageState>,
    private val ads: AdManager
) {
    suspend operator fun invoke() {
                    // Only the main page triggers ad setup; other states return before any fetch
                    // or session sync.
                    if (pageState.getPageState() != PageState.Main) return
                    // A failed fetch is swallowed, and the session is still synced below.
                    runCatching { api.fetchSystemInfo() }
                        .onSuccess { info ->
                            if (info.appId.isNotEmpty() && info.appKey.isNotEmpty()) {
                                ads.initialize(
                                    appContext(),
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
                    api.syncSession()
                }
}
