package unnamed

import com.priratra.chengziqipao.AudioApi

internal class SafeApiCall(private val api: AudioApi) {

    /**
     * Returns a Result; readCache exceptions are captured rather than thrown.
     */
    suspend operator fun invoke() = runCatching { api.readCache() }

}
