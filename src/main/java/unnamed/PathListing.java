/*
 * Lists the directory entries that match a glob and reads the whole stream into a list, closing
 * the stream on both success and failure. The second method mirrors a Kotlin default argument for
 * the glob.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

public abstract class PathListing {
    public static final List<Path> listMatching(Path dir, String glob) throws IOException {
        DirectoryStream<Path> dirStream = Files.newDirectoryStream(dir, glob);
        Throwable failure = null;

        try {
            List paths = CollectionsKt.toList(dirStream);
            return paths;
        } catch (Throwable e) {
            failure = e;
            throw e;
        } finally {
            // When the body failed, an exception from close is added to failure as suppressed.
            // Otherwise the close exception is thrown.
            CloseableKt.closeFinally(dirStream, failure);
        }
    }

    public static List listMatchingWithDefaults(Path dir, String glob, int flags, Object unused) throws IOException {
        // Bit 0 of flags means glob was omitted, so "*" matches every entry.
        if ((flags & 1) != 0) {
            glob = "*";
        }

        return listMatching(dir, glob);
    }
}
