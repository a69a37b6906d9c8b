/*
 * Runs one search page request per (page, query, isTag) triple concurrently, returning results in
 * task order.
 */
package com.priratra.chengziqipao

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// 并发批量加载搜索结果页
suspend fun SearchBatchLoader(tasks: List<Triple<Int, String, Boolean>>, api: AudioApi): List<Result<BooksResponse>> = coroutineScope {
    tasks.map { (pageNum, query, isTag) ->
        async {
            // Failures come back as Result values, so one failed page leaves the others running.
            SearchPageLoader(api, pageNum, query, isTag)
        }
    }.awaitAll()
}
