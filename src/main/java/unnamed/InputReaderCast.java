/*
 * Casts an object to MediaParser.InputReader and throws ClassCastException on a mismatch.
 */
package unnamed;

import android.media.MediaParser.InputReader;

public abstract class InputReaderCast {
    public static InputReader asInputReader(Object inputReader) {
        return (InputReader)inputReader;
    }
}
