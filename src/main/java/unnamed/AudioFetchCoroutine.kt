package unnamed

import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary

internal class AudioFetchCoroutine(
    private val api: AudioApi,
    private val summary: BookSummary
) {
    /**
     * Resolves audio for the summary given at construction; errors reach the caller.
     */
    suspend fun run() = api.resolveAudio(summary)
}
