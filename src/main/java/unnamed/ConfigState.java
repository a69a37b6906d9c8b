/*
 * Holds a fixed enabled flag and a Configuration that stays null with the one-argument constructor
 * and, being non-final, can be replaced later.
 */
package unnamed;

import android.content.res.Configuration;

public final class ConfigState {
    public Configuration configuration;
    public final boolean enabled;

    public ConfigState(boolean enabled, Configuration configuration) {
        this(enabled);
        this.configuration = configuration;
    }

    public ConfigState(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }
}
