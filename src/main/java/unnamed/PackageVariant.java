package unnamed;

/**
 * Package variant named by the remote config's "packageVariant"; any other or missing value is Normal.
 */
public enum PackageVariant {
    Normal;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final PackageVariant fromValue(String value) {
            for (PackageVariant variant : values()) {
                if (variant.name().equalsIgnoreCase(value == null ? "" : value.trim())) {
                    return variant;
                }
            }
            return Normal;
        }
    }
}
