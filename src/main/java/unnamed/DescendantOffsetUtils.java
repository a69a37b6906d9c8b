/*
 * Computes where a view's bounds fall in the coordinate space of an ancestor `ViewGroup`. It
 * composes each view's left/top offset, the parent's scroll and any non-identity view matrix up
 * the parent chain into one `Matrix`, then maps the rectangle through it. A per-thread `Matrix`
 * and `RectF` are reused to avoid allocating on each call.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class DescendantOffsetUtils {
   public static final ThreadLocal matrixCache = new ThreadLocal();
   public static final ThreadLocal rectCache = new ThreadLocal();

   public static void getDescendantRect(ViewGroup descendant, View view, Rect outRect) {
      outRect.set(0, 0, view.getWidth(), view.getHeight());
      transformRect(descendant, view, outRect);
   }

   /**
    * The recursion reaches the view just below the ancestor first, so the offsets are pre-applied
    * from the ancestor downward. It stops when the parent is the ancestor or is not a `View`.
    */
   public static void transformMatrixToAncestor(ViewParent ancestor, View view, Matrix out) {
      ViewParent parent = view.getParent();
      if (parent instanceof View && parent != ancestor) {
         View parentView = (View)parent;
         transformMatrixToAncestor(ancestor, parentView, out);
         // A parent's scroll shifts its children the opposite way, hence the negated scroll
         // values.
         out.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
      }

      out.preTranslate(view.getLeft(), view.getTop());
      if (!view.getMatrix().isIdentity()) {
         out.preConcat(view.getMatrix());
      }

   }

   public static void transformRect(ViewGroup descendant, View view, Rect outRect) {
      Matrix matrix = (Matrix)matrixCache.get();
      if (matrix == null) {
         matrix = new Matrix();
         matrixCache.set(matrix);
      } else {
         matrix.reset();
      }

      transformMatrixToAncestor(descendant, view, matrix);
      RectF rect = (RectF)rectCache.get();
      if (rect == null) {
         rect = new RectF();
         rectCache.set(rect);
      }

      rect.set(outRect);
      matrix.mapRect(rect);
      // Rounds each edge by adding 0.5 and truncating; for example, 10.4 becomes 10 and 10.6
      // becomes 11.
      outRect.set((int)(rect.left + 0.5F), (int)(rect.top + 0.5F), (int)(rect.right + 0.5F), (int)(rect.bottom + 0.5F));
   }
}
