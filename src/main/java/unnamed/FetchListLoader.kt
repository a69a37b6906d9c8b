/*
 * Fetches the list, returning an empty list whenever the call throws.
 */
package unnamed

import com.priratra.chengziqipao.AudioApi

internal class FetchListLoader(private val api: AudioApi) {

    suspend operator fun invoke(): List<String> = runCatching { api.fetchList() }
        .getOrElse { emptyList() }

}
