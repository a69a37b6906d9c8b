package unnamed;

import android.content.Context;

/**
 * Stand-in for the OAID (device advertising id) SDK behind OpenIdHelper: this device has no OAID
 * service, so isSupported is false and getOaid gives null.
 */
public class OaidProvider {
    private static final OaidProvider INSTANCE = new OaidProvider();
    public final Object config = new Object();

    public static OaidProvider getInstance() {
        return INSTANCE;
    }

    public boolean isSupported(Context context, boolean strict) {
        return false;
    }

    public String getOaid(Context context, Object config) {
        return null;
    }
}
