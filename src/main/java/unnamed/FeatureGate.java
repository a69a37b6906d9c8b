/*
 * Static shortcut for whether the shared feature registry instance is enabled.
 */
package unnamed;

public abstract class FeatureGate {

    public static final boolean isEnabled() {
        return FeatureRegistry.getInstance().isEnabled();
    }

}
