package unnamed

import com.priratra.chengziqipao.AudioApi

internal class SafeApiCall(private val api: AudioApi) {

    /**
     * Returns a Result with the books the last load fetched; exceptions are captured rather than thrown.
     */
    suspend operator fun invoke() = runCatching { api.getCachedBooks() }

}
