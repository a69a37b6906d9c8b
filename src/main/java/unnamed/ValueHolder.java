/*
 * Mutable holder for one String that starts empty. setValue stores whatever it is given, null
 * included.
 */
package unnamed;

public final class ValueHolder implements DataModel {
    public String value = "";

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
