package unnamed

import com.priratra.chengziqipao.AudioApi

suspend fun AudioInitCoroutine(api: AudioApi): Any? {
    // Passes true to refresh. Unlike FetchBooksCoroutine, exceptions from refresh reach the
    // caller.
    return api.refresh(true)
}
