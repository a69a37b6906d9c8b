/*
 * A concrete ProviderBase with no members of its own. ProviderBase.Companion.create builds and
 * wraps it.
 */
package unnamed;

public final class DefaultProvider extends ProviderBase {
}
