/*
 * Suspends until startupSnapshot emits a snapshot with a positive revision, then returns it.
 */
package unnamed

import com.priratra.chengziqipao.AudioApi
import kotlinx.coroutines.flow.first

internal class StartupSnapshotLoader(
    private val api: AudioApi,
) {

    suspend operator fun invoke() = api.startupSnapshot
            .first(StartupSnapshotCheck())

}
