/*
 * Groups four containers, two RefMaps, a SparseArray and a ScrollTracker, each created empty per
 * instance and held in final fields.
 */
package unnamed;

import android.util.SparseArray;

public class ViewStateHolder {
    public final RefMap tagCache;
    public final SparseArray viewCache;
    public final ScrollTracker scrollState;
    public final RefMap pendingRefs;

    public ViewStateHolder() {
        tagCache = new RefMap();
        viewCache = new SparseArray();
        scrollState = new ScrollTracker();
        pendingRefs = new RefMap();
    }
}
