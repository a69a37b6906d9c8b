package unnamed

import com.priratra.chengziqipao.AudioApi

private class AudioWarmupLambda(
    private val api: AudioApi
) {
    suspend operator fun invoke() {
                    // If warm-up throws, the session sync after it does not run.
                    api.warmUp()
                    api.syncSession()
                }
}
