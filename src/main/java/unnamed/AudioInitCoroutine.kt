package unnamed

import com.priratra.chengziqipao.AudioApi

suspend fun AudioInitCoroutine(api: AudioApi): Any? {
    // Refreshes the home config. Unlike LoadHomeConfigSafe, exceptions reach the caller.
    return api.loadHomeConfig(true)
}
