/*
 * Fetches the first page for each key in parallel in the scope, and returns the results in key
 * order.
 */
package com.priratra.chengziqipao

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class FetchBooksBatch(
    private val keys: List<String>,
    private val api: AudioApi
) {
    suspend fun fetch(scope: CoroutineScope): List<Result<BooksResponse>> {
        return keys.map { key ->
            scope.async {
                // Each item catches its own exceptions, so a bad key gives a failed Result.
                FetchBookBatchItem(api, key).fetch()
            }
        }.awaitAll()
    }
}
