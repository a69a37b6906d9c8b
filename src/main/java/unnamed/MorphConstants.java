/*
 * Exposes the fixed name "Morph" both as a field and through a getter.
 */
package unnamed;

/** @noinspection unused*/
public abstract class MorphConstants {
    public final static String morphName = "Morph";

    public static final String getMorphName() {
        return morphName;
    }
}
