package unnamed;

import java.io.InputStream;

/**
 * Every read goes through the single UnicodeReader created in the constructor, and the stream is
 * always decoded as UTF-8.
 */
public final class StreamReader implements CharReader {

    public final UnicodeReader reader;

    public StreamReader(InputStream input) {
        super();
        if (input == null) {
            throw new NullPointerException();
        }
        reader = new UnicodeReader(input, CharsetConstants.UTF_8);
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
