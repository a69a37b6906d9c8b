/*
 * Drives a page-turn animation by feeding touch and scroller positions to a colour-aware renderer
 * and invalidating the page view so it redraws. A move first captures or reuses bitmaps of the two
 * pages involved in a shared cache, then hands them and the view size to the renderer. Each start
 * picks a colour from a page background, either a plain colour or an average of sampled bitmap
 * pixels, and passes it to the renderer. advanceScroll keeps updating the position until the
 * scroller reaches its final point, then stops animating, releases the renderer and resets.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Objects;

public final class PageFlipAnimation extends PageSlideTransition {
    /**
     * Declared as PageAnimation but built as a ColorRenderer, which applyColor relies on when it
     * casts.
     */
    public final PageAnimation renderer = new ColorRenderer();

    @Override
    public void onMove(PageTurn.Direction direction, float dx, float dy) {
        super.onMove(direction, dx, dy);
        getPageAnimator().setPosition(
                getTouchTracker().getCurrentPoint().x,
                getTouchTracker().getCurrentPoint().y
        );
        getPageView().invalidate();
    }

    @Override
    public void onAnimationStart(PageTurn.Direction direction) {
        super.onAnimationStart(direction);
        // The start point recorded here is the touch tracker's initial touch, while onMove and
        // advanceScroll later supply the moving position.
        getPageAnimator().setStartPosition(
                getTouchTracker().getStartPoint().x,
                getTouchTracker().getStartPoint().y
        );
        int color;
        // The colour comes from the current page when turning forward and from the previous page
        // when turning back; any other direction goes to Errors.fail and returns without applying
        // a colour.
        switch (direction) {
            case NEXT: {
                Objects.requireNonNull(getPageView().getCurPage());
                color = getPageColor(getPageView().getCurPage());
                break;
            }
            case PREV: {
                Objects.requireNonNull(getPageView().getPrevPage());
                color = getPageColor(getPageView().getPrevPage());
                break;
            }
            default: {
                Errors.fail();
                return;
            }
        }
        applyColor(color);
    }

    @Override
    public void prepareFlip(PageTurn.Direction direction, boolean isMove) {
        if (!isMove) {
            // Calls the superclass's onAnimationStart directly, so unlike this class's override
            // the renderer's start position is not set here; the colour choice matches
            // onAnimationStart.
            super.onAnimationStart(direction);
            int color;
            switch (direction) {
                case NEXT: {
                    Objects.requireNonNull(getPageView().getCurPage());
                    color = getPageColor(getPageView().getCurPage());
                    break;
                }
                case PREV: {
                    Objects.requireNonNull(getPageView().getPrevPage());
                    color = getPageColor(getPageView().getPrevPage());
                    break;
                }
                default: {
                    Errors.fail();
                    return;
                }
            }
            applyColor(color);
            return;
        }

        switch (direction) {
            case NEXT: {
                // When a from-bitmap is cached it is passed with the previous page to
                // ViewBitmaps.setViewBitmap; otherwise the previous page is captured and cached,
                // so later calls reuse that capture.
                if (getBitmapCache().getFromBitmap() != null) {
                    Objects.requireNonNull(getPageView().getPrevPage());
                    ViewBitmaps.setViewBitmap(
                        getPageView().getPrevPage(), getBitmapCache().getFromBitmap()
                    );
                } else {
                    Objects.requireNonNull(getPageView().getPrevPage());
                    getBitmapCache().setFromBitmap(
                        ViewBitmaps.captureView(getPageView().getPrevPage())
                    );
                }
                // The to-bitmap is paired with the current page for a forward turn; going back,
                // the from-bitmap is paired with the current page and the to-bitmap with the next
                // page.
                if (getBitmapCache().getToBitmap() != null) {
                    Objects.requireNonNull(getPageView().getCurPage());
                    ViewBitmaps.setViewBitmap(
                        getPageView().getCurPage(), getBitmapCache().getToBitmap()
                    );
                } else {
                    Objects.requireNonNull(getPageView().getCurPage());
                    getBitmapCache().setToBitmap(
                        ViewBitmaps.captureView(getPageView().getCurPage())
                    );
                }
                break;
            }
            case PREV: {
                if (getBitmapCache().getFromBitmap() != null) {
                    Objects.requireNonNull(getPageView().getCurPage());
                    ViewBitmaps.setViewBitmap(
                        getPageView().getCurPage(), getBitmapCache().getFromBitmap()
                    );
                } else {
                    Objects.requireNonNull(getPageView().getCurPage());
                    getBitmapCache().setFromBitmap(
                        ViewBitmaps.captureView(getPageView().getCurPage())
                    );
                }
                if (getBitmapCache().getToBitmap() != null) {
                    Objects.requireNonNull(getPageView().getNextPage());
                    ViewBitmaps.setViewBitmap(
                        getPageView().getNextPage(), getBitmapCache().getToBitmap()
                    );
                } else {
                    Objects.requireNonNull(getPageView().getNextPage());
                    getBitmapCache().setToBitmap(
                        ViewBitmaps.captureView(getPageView().getNextPage())
                    );
                }
                break;
            }
            default: {
                Errors.fail();
                return;
            }
        }

        getPageAnimator().setSize(getPageView().getWidth(), getPageView().getHeight());
        // Each branch above either found or stored both bitmaps, so these checks only throw if a
        // capture returned null.
        Objects.requireNonNull(getBitmapCache().getFromBitmap());
        Objects.requireNonNull(getBitmapCache().getToBitmap());
        getPageAnimator().setBitmaps(
                getBitmapCache().getFromBitmap(), getBitmapCache().getToBitmap()
        );
        int color;
        // Here the colour comes from the page the from-bitmap belongs to, the previous page going
        // forward and the current page going back, unlike the non-move path.
        switch (direction) {
            case NEXT: {
                Objects.requireNonNull(getPageView().getPrevPage());
                color = getPageColor(getPageView().getPrevPage());
                break;
            }
            case PREV: {
                Objects.requireNonNull(getPageView().getCurPage());
                color = getPageColor(getPageView().getCurPage());
                break;
            }
            default: {
                Errors.fail();
                return;
            }
        }
        applyColor(color);
    }

    @Override
    public void advanceScroll() {
        // The renderer is only updated while the scroller reports a new offset; the end is
        // detected by reaching the final coordinates, after which the scroller is forced finished,
        // the animation flag cleared and the renderer released before reset.
        if (getScroller().computeScrollOffset()) {
            getPageAnimator().setPosition(getScroller().getCurrX(), getScroller().getCurrY());
            getPageView().invalidate();
            if (getScroller().getCurrX() == getScroller().getFinalX()
                && getScroller().getCurrY() == getScroller().getFinalY()) {
                getScroller().forceFinished(true);
                setAnimating(false);
                getPageAnimator().release();
                reset();
            }
        }
    }

    @Override
    public PageAnimation getPageAnimator() {
        return renderer;
    }

    public final int getPageColor(View page) {
        Drawable pageDrawable = page.getBackground();
        // A null background matches neither type and falls through to TRANSPARENT.
        if (pageDrawable instanceof ColorDrawable) {
            return ((ColorDrawable) pageDrawable).getColor();
        }
        if (pageDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = Objects.requireNonNull(
                    ((BitmapDrawable) pageDrawable).getBitmap()
            );
            // Samples a 4 by 4 grid, so at most 16 pixels are read regardless of bitmap size.
            return computeAverageColor(bitmap, 4);
        }
        return Color.TRANSPARENT;
    }

    public final int computeAverageColor(Bitmap bitmap, int samplesPerAxis) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For a width of 100 and 4 samples the step is 25, giving x positions 0, 25, 50 and 75.
        float stepX = width / (float) samplesPerAxis;
        float stepY = height / (float) samplesPerAxis;

        long redSum = 0;
        long greenSum = 0;
        long blueSum = 0;
        long count = 0;

        for (int ix = 0; ix < samplesPerAxis; ix++) {
            for (int iy = 0; iy < samplesPerAxis; iy++) {
                // Clamping to width - 1 and height - 1 keeps every sample inside the bitmap even
                // when rounding would reach the edge.
                int x = RangeUtils.coerceAtMost((int) (ix * stepX), width - 1);
                int y = RangeUtils.coerceAtMost((int) (iy * stepY), height - 1);
                int pixel = bitmap.getPixel(x, y);
                // Fully transparent pixels are excluded from the average; partly transparent ones
                // count with full weight.
                if (Color.alpha(pixel) > 0) {
                    redSum += Color.red(pixel);
                    greenSum += Color.green(pixel);
                    blueSum += Color.blue(pixel);
                    count++;
                }
            }
        }

        // The sums are divided with integer truncation, and Color.rgb yields an opaque colour;
        // when no visible pixel was sampled, including samplesPerAxis of zero, TRANSPARENT is
        // returned.
        if (count > 0) {
            return Color.rgb(
                    (int) (redSum / count),
                    (int) (greenSum / count),
                    (int) (blueSum / count)
            );
        }
        return Color.TRANSPARENT;
    }

    /**
     * Casts the animator back to ColorRenderer, which holds because getPageAnimator returns the
     * renderer field.
     */
    public final void applyColor(int color) {
        ((ColorRenderer)getPageAnimator()).setColor(color);
    }
}
