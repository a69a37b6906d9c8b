package unnamed;

import java.io.InputStream;
import kotlin.text.Charsets;
import kotlinx.serialization.json.internal.CharsetReader;
import kotlinx.serialization.json.internal.InternalJsonReader;

/**
 * Every read goes through the single CharsetReader created in the constructor, and the stream is
 * always decoded as UTF-8.
 */
public final class StreamReader implements InternalJsonReader {

    public final CharsetReader reader;

    public StreamReader(InputStream input) {
        super();
        if (input == null) {
            throw new NullPointerException();
        }
        reader = new CharsetReader(input, Charsets.UTF_8);
    }

    /**
     * Reads and decodes chars from the stream into the buffer.
     */
    @Override
    public int read(char[] buffer, int offset, int length) {
        if (buffer == null) {
            throw new NullPointerException();
        }
        return reader.read(buffer, offset, length);
    }
}
