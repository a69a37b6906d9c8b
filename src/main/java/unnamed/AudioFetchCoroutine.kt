package unnamed

import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary

internal class AudioFetchCoroutine(
    private val api: AudioApi,
    private val summary: BookSummary
) {
    /**
     * Fetches the detail (the episode list) of the book given at construction; errors reach
     * the caller.
     */
    suspend fun run() = api.fetchBookDetail(summary)
}
