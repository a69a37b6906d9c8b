/*
 * Maps carousel layout onto one axis. forOrientation returns a horizontal or vertical helper, and
 * each anonymous subclass reads sizes and paddings from the given CarouselLayoutManager on every
 * call; it caches none of them. layoutDecorated places a child between a caller-given start and
 * end along the orientation's axis and fills fixed bounds on the other axis. offsetChild then
 * slides the child along the orientation's axis. The only stored state is the orientation.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

/** @noinspection unused*/
public abstract class OrientationHelper {
    public final int orientation;

    public static OrientationHelper forOrientation(
            CarouselLayoutManager layoutManager,
            int orientation) {
        // Only RecyclerView.HORIZONTAL and VERTICAL are handled; any other value goes to m50.a,
        // and the method returns null.
        switch (orientation) {
            case RecyclerView.HORIZONTAL:
                return horizontal(layoutManager);
            case RecyclerView.VERTICAL:
                return vertical(layoutManager);
            default:
                m50.a("invalid orientation");
                return null;
        }
    }

    public OrientationHelper(int orientation) {
        this.orientation = orientation;
    }

    public static OrientationHelper horizontal(CarouselLayoutManager layoutManager) {
        return new OrientationHelper(RecyclerView.HORIZONTAL) {
            @Override
            public int getLayoutStart() {
                // When R() is true, layout runs from 0 to the width; otherwise the two bounds
                // swap. For a width of 1080 that gives a start of 1080 and an end of 0.
                return layoutManager.R() ? getStartAfterPaddingForRtl() : getEndAfterPaddingForRtl();
            }

            @Override
            public int getLayoutEnd() {
                return layoutManager.R() ? getEndAfterPaddingForRtl() : getStartAfterPaddingForRtl();
            }

            @Override
            public int getStartAfterPaddingForRtl() {
                // On the horizontal axis these bounds ignore padding: 0 and the full width.
                return 0;
            }

            @Override
            public int getEndAfterPaddingForRtl() {
                return layoutManager.getWidth();
            }

            @Override
            public float getItemMargins(RecyclerView.LayoutParams layoutParams) {
                // Margins along the layout axis: 8 left plus 12 right gives 20f.
                return (float) (layoutParams.rightMargin + layoutParams.leftMargin);
            }

            @Override
            public int getCrossEnd() {
                return layoutManager.getHeight() - layoutManager.getPaddingBottom();
            }

            @Override
            public int getCrossStart() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public void layoutDecorated(View view, int layoutStart, int layoutEnd) {
                // The child gets the padded vertical span, from paddingTop to height minus
                // paddingBottom; its horizontal edges come from the caller.
                layoutManager.layoutDecoratedWithMargins(
                        view, layoutStart, getCrossStart(), layoutEnd, getCrossEnd());

            }

            @Override
            public void offsetChild(View v, Rect childBounds, float startOffset, float endOffset) {
                // Moves the view so that its left edge plus startOffset lands on endOffset. With
                // left 100, startOffset 20 and endOffset 300, it shifts by 180. The float result
                // is truncated toward zero.
                v.offsetLeftAndRight(
                        ((int) (endOffset - (childBounds.left + startOffset)))
                );
            }
        };
    }

    public static OrientationHelper vertical(CarouselLayoutManager layoutManager) {
        return new OrientationHelper(RecyclerView.VERTICAL) {

            @Override
            public int getLayoutStart() {
                // Here the Cross methods return the unpadded vertical extent, so layout runs from
                // 0 down to the height.
                return getCrossStart();
            }

            @Override
            public int getLayoutEnd() {
                return getCrossEnd();
            }

            @Override
            public int getStartAfterPaddingForRtl() {
                // For vertical layout the horizontal span is padded, from paddingLeft to width
                // minus paddingRight.
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getEndAfterPaddingForRtl() {
                return layoutManager.getWidth() - layoutManager.getPaddingRight();
            }

            @Override
            public float getItemMargins(RecyclerView.LayoutParams layoutParams) {
                return (float) (layoutParams.topMargin + layoutParams.bottomMargin);
            }

            @Override
            public int getCrossEnd() {
                return layoutManager.getHeight();
            }

            @Override
            public int getCrossStart() {
                return 0;
            }

            @Override
            public void layoutDecorated(View view, int layoutStart, int layoutEnd) {
                // The horizontal edges are the padded width; the vertical edges come from the
                // caller.
                layoutManager.layoutDecoratedWithMargins(
                        view, getStartAfterPaddingForRtl(), layoutStart, getEndAfterPaddingForRtl(),
                        layoutEnd);
            }

            @Override
            public void offsetChild(View v, Rect childBounds, float startOffset, float endOffset) {
                // Same shift as the horizontal helper, but on top. With top 50, startOffset 0 and
                // endOffset 10, the view moves up by 40.
                v.offsetTopAndBottom(
                        ((int) (endOffset - (childBounds.top + startOffset)))
                );
            }

        };
    }

    public abstract float getItemMargins(RecyclerView.LayoutParams layoutParams);

    public abstract int getStartAfterPaddingForRtl();

    public abstract int getLayoutStart();

    public abstract int getEndAfterPaddingForRtl();

    public abstract int getLayoutEnd();

    public abstract int getCrossStart();

    public abstract int getCrossEnd();

    public abstract void layoutDecorated(View view, int layoutStart, int layoutEnd);

    public abstract void offsetChild(View v, Rect childBounds, float startOffset, float endOffset);
}
