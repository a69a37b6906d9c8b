/*
 * Starts one concurrent load per section and collects the results into a map from section id to
 * books.
 */
package unnamed

import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.HomeConfigSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class SectionsLoader(
    private val sections: List<HomeConfigSection>,
    private val api: AudioApi,
) {

    suspend operator fun invoke(scope: CoroutineScope): Map<String, List<BookSummary>> {
        // Every job starts in the caller's scope before any of them is awaited.
        val jobs = sections.map { scope.async { SectionBooksLoader(it, api)() } }
        // If any job fails, awaitAll throws. With duplicate ids, the later section's books win in
        // toMap.
        return jobs.awaitAll().toMap()
    }
}
