/*
 * Starts one detail load per book concurrently and suspends until all have finished.
 */
package com.priratra.chengziqipao

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// 为每本书并发执行加载并等待全部完成
suspend fun BatchBookLoader(books: List<BookSummary>, api: AudioApi): List<Unit> = coroutineScope {
    books.map { book ->
        async {
            // If any load throws, coroutineScope cancels the others and rethrows.
            BookDetailLoader(api, book).run()
        }
    }.awaitAll()
}
