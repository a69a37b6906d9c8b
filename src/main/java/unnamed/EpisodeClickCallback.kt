/*
 * Binds one episode to a handler, so a no-argument click calls handler(episode).
 */
package unnamed

import com.priratra.chengziqipao.Episode

class EpisodeClickCallback(
    private val transform: (Episode) -> Unit,
    private val episode: Episode
) : Function0<Unit> {
    fun dispatchClick(): Unit = transform(episode)
    override fun invoke(): Unit = dispatchClick()
}
