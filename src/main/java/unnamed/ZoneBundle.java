/*
 * Carries a count and three other values in final fields, set once by the constructor with no
 * checks.
 */
package unnamed;

public final class ZoneBundle {
    public final n22 state;
    public final int count;
    public final r50 source;
    public final t11 callback;
    
    public ZoneBundle(n22 state, int count, r50 source, t11 callback) {
        super();
        this.state = state;
        this.count = count;
        this.source = source;
        this.callback = callback;
    }
}
