/*
 * Opens the first URL of the welfare gate config, or does nothing if there are none.
 */
package unnamed

import com.priratra.chengziqipao.WelfareGateConfig

suspend fun openFirstUrlCoroutine(config: WelfareGateConfig) {
    val url = config.urls.firstOrNull() ?: return
    openUrl(url)
}
