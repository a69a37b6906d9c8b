package unnamed

import com.priratra.chengziqipao.AudioApi

private class AudioWarmupLambda(
    private val api: AudioApi
) {
    suspend operator fun invoke() {
                    // If warm-up throws, the home content load after it does not run.
                    api.warmUp()
                    api.loadHomeContent()
                }
}
