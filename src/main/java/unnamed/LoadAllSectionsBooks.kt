/*
 * Loads the books of every given section and waits until all of them finish.
 */
package unnamed

import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.HomeConfigSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal class LoadAllSectionsBooks(
    private val sections: List<HomeConfigSection>,
    private val api: AudioApi,
) {

    /**
     * coroutineScope gives the loads a child scope, so a failure in one section cancels the others
     * and is rethrown here.
     */
    suspend operator fun invoke(scope: CoroutineScope) = coroutineScope {
        val sectionsLoader = SectionsLoader(sections, api)
        sectionsLoader(this)
    }

}
