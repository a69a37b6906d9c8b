/*
 * Loads cover info for each summary in parallel, then writes each result into the caller's map
 * under its book key.
 */
package com.priratra.chengziqipao

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import unnamed.CoverImageInfo

class LoadCoverBatch(
    private val summaries: List<BookSummary>,
    private val api: AudioApi,
    private val results: MutableMap<String, CoverImageInfo?>
) {
    suspend fun run(scope: CoroutineScope) {
        summaries.map { summary ->
            scope.async {
                // The writes happen after awaitAll in list order, so a duplicate key keeps the
                // value of the later summary.
                LoadCoverItem(api, summary).load()
            }
        }.awaitAll()
            .forEach { (key, size) ->
                results[key] = size
            }
    }
}
