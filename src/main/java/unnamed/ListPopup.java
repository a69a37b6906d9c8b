/*
 * Declares how a popup that holds a ListView is shown, dismissed and queried.
 */
package unnamed;

import android.widget.ListView;

/** @noinspection unused, SpellCheckingInspection */
public interface ListPopup {

    void show();

    void dismiss();
    
    ListView getListView();

    boolean isShowing();
}
