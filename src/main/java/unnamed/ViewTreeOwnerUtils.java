/*
 * Finds the `LifecycleOwner` for a view by walking up from the view through parents, or disjoint
 * view-tree parents, until a view's owner tag holds one. The setter stores the owner under that
 * same tag.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;
import androidx.core.viewtree.ViewTree;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.runtime.R;

public abstract class ViewTreeOwnerUtils {
   public static final LifecycleOwner findViewTreeOwner(View view) {
      while (view != null) {
         // A tag that is not a `LifecycleOwner` is ignored and the search continues upward.
         Object tag = view.getTag(R.id.view_tree_lifecycle_owner);
         LifecycleOwner owner;
         if (tag instanceof LifecycleOwner) {
            owner = (LifecycleOwner)tag;
         } else {
            owner = null;
         }

         if (owner != null) {
            return owner;
         }

         ViewParent parent = ViewTree.getParentOrViewTreeDisjointParent(view);
         if (parent instanceof View) {
            view = (View)parent;
            continue;
         }

         // The walk ends with null once the next parent is not a `View`.
         view = null;
      }

      return null;
   }

   public static final void setViewTreeOwner(View view, LifecycleOwner lifecycleOwner) {
      view.setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner);
   }
}
