/*
 * Resolves a charset name by normalizing it, then looking it up in the primary alias table and
 * then the fallback table. A name with no match reaches Charset.forName unchanged, and forName
 * throws for unknown or unsupported names.
 */
package unnamed;

import java.nio.charset.Charset;

public final class CharsetResolver {
    public static final CharsetResolver instance = new CharsetResolver();

    public final Charset resolve(String charsetName) {
        String key = CharsetNameNormalizer.INSTANCE.normalize(charsetName);
        CharsetAliases aliases = CharsetAliases.INSTANCE;
        String newName = (String) aliases.getAliases().get(key);
        if (newName == null) {
            String fallbackName = (String) aliases.getFallbackAliases().get(key);
            if (fallbackName != null) {
                charsetName = fallbackName;
            }
        } else {
            charsetName = newName;
        }
        return Charset.forName(charsetName);
    }
}
