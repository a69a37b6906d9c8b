package unnamed

import com.priratra.chengziqipao.AudioApi

// Falls back to an empty list when the request fails
suspend fun FetchBooksCoroutine(api: AudioApi, sort: String): Any? {
    // runCatching catches every Throwable, including cancellation, so a cancelled fetch also
    // yields an empty list.
    return kotlin.runCatching {
        api.fetchBooks(sort).items
    }.getOrDefault(emptyList())
}
