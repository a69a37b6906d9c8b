package unnamed;

import android.view.View;
import android.view.ViewParent;

public abstract class ViewTreeOwnerUtils {
   /**
    * Returns the owner tagged on the nearest view, starting from the view itself and going up.
    * Returns null when no view up to the top of the hierarchy has one.
    */
   public static final ViewTreeOwner findViewTreeOwner(View view) {
      while (view != null) {
         Object tag = view.getTag(TagIds.VIEW_TREE_OWNER);
         ViewTreeOwner owner;
         if (tag instanceof ViewTreeOwner) {
            owner = (ViewTreeOwner)tag;
         } else {
            owner = null;
         }

         if (owner != null) {
            return owner;
         }

         ViewParent parent = ViewParents.parentOf(view);
         if (parent instanceof View) {
            view = (View)parent;
            continue;
         }

         view = null;
      }

      return null;
   }

   /**
    * Passing null clears the tag on this view only.
    */
   public static final void setViewTreeOwner(View view, ViewTreeOwner lifecycleOwner) {
      view.setTag(TagIds.VIEW_TREE_OWNER, lifecycleOwner);
   }
}
