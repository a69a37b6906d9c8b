/*
 * Base for providers. Each instance takes the next serial id when it is constructed.
 * Companion.create builds a DefaultProvider and passes it through defaultFactory's wrap.
 */
package unnamed;

public abstract class ProviderBase {
    /**
     * The field is mutable, so replacing it changes what every later create call returns.
     */
    public static ProviderFactory defaultFactory;
    public static final Companion Companion;

    public final int serialId = SerialIds.COUNTER.next();

    public static final ProviderFactory getDefaultFactory() {
        return defaultFactory;
    }

    static {
        Companion = new Companion();
        defaultFactory = DefaultProviderFactory.INSTANCE;
    }

    public static final class Companion {
        public Companion() {
        }

        public final ProviderBase create() {
            ProviderBase result = ProviderBase.getDefaultFactory().wrap(new DefaultProvider());
            return result;
        }
    }
}
