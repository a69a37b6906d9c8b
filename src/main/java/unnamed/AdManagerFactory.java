/*
 * Returns a new AdManagerImpl as the AdManager on each call.
 */
package unnamed;

import com.priratra.chengziqipao.AdManager;

public final class AdManagerFactory {

    private AdManagerFactory() {
    }

    public static AdManager create() {
        return new AdManagerImpl();
    }
}
