/*
 * Gathers every tab's section keys and loads each key's books one after another. Only keys that
 * have books are kept.
 */
package unnamed

import com.priratra.chengziqipao.AudioApi

internal class GroupedBooksLoader(
    private val api: AudioApi,
) {

    suspend operator fun invoke() = api.getSectionsByTab().values
        .flatten()
        .associateWith { key -> loadSections(api, key) }
        .filterValues { it.isNotEmpty() }

}
