/*
 * Starts one async forced cover-cache call per summary in the scope, then waits for all of them.
 */
package com.priratra.chengziqipao

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class CacheSummaryBatch(
    private val summaries: List<BookSummary>,
    private val api: AudioApi
) {
    suspend fun run(scope: CoroutineScope): List<Unit> {
        return summaries.map { summary ->
            scope.async {
                // awaitAll throws on the first failure, so one failed call fails the whole batch.
                CacheSummaryItem(api, summary).run()
            }
        }.awaitAll()
    }
}
