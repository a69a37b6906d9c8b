/*
 * A snapshot passes only when its revision is greater than zero.
 */
package unnamed

import com.priratra.chengziqipao.BookstoreStartupSnapshot

internal class StartupSnapshotCheck : suspend (BookstoreStartupSnapshot) -> Boolean {

    override suspend operator fun invoke(snapshot: BookstoreStartupSnapshot): Boolean =
        snapshot.revision > 0L

}
