package com.priratra.chengziqipao

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import unnamed.PreferenceStore
import unnamed.nk3

class AudioApi {
    var dirty: Boolean = false
    val cacheStore: PreferenceStore
    val bookLock: nk3

    suspend fun loadHomeContent() {
        bookLock.e(null)

        try {
            // Set once a full load has completed; later calls do nothing.
            if (dirty) {
                return
            }

            warmUp()
            // Two recommend pages plus six tags give eight requests, four batches of two.
            val initialBatches = buildList {
                for (page in 2..3) {
                    add(Triple(page, "recommend", true))
                }
                for (tag in listOf("new", "male", "female", "fiction", "danmei", "finished")) {
                    add(Triple(2, tag, false))
                }
            }.chunked(2)
            for (batch in initialBatches) {
                // Returns only after the batch finishes, so batches run one at a time.
                coroutineScope(SearchBatchLoader(batch, this))
                delay(80L)
            }

            runCatching { refreshBookIndex() }

            delay(160L)
            runCatching { preloadHomeBooks(count = 18, delayMillis = 180L) }
            runCatching { refreshBookIndex() }
            runCatching { fetchListenConfig(useCache = true) }
            runCatching { fetchBooks(size = 30, tag = "recommend", rank = true) }
            for (tag in listOf("new", "male", "female", "radio")) {
                runCatching { fetchBooks(size = 30, tag = tag, rank = true) }
                delay(120L)
            }
            // Skipped if warmUp or a batch throws, so the next call retries; runCatching failures
            // still count as done.
            dirty = true
        } finally {
            bookLock.d(null)
        }
    }

    companion object {
    }
}
