/*
 * Slide-style page flip that places pages by translationX and snapshots the two pages in play into
 * a BitmapCache. It hands those bitmaps and the container size to a PageAnimation supplied by the
 * subclass, and drives that animator with the shared scroller. startFlip starts the animator over
 * the bitmaps set by captureBitmaps or recaptureBitmaps, and onDraw draws it while a flip or
 * animation runs. stopScroller releases the animator, and reset clears the bitmaps and tears the
 * animator down.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public abstract class PageSlideTransition extends FlipEffect.HorizontalFlip {
    /**
     * Passed to the animator's start calls in prepareNextPage and preparePrevPage; it starts at
     * 400.
     */
    public int animationDuration;
    /**
     * Holds two snapshots. In every branch of captureBitmaps and recaptureBitmaps, the first is
     * the earlier page and the second the later one.
     */
    public final BitmapCache bitmapCache;

    public PageSlideTransition() {
        this.bitmapCache = new BitmapCache();
        this.animationDuration = 400;
    }

    private final float computeTranslationX(int index) {
        float translation;
        int pageCount = this.getPageContainer().getContainerPageCount();
        // With three or more pages, index 2 moves left by the full width when there is no next
        // page, and index 1 does so when there is a previous page; all others stay at 0. Example
        // with width 1080 and both neighbours present: indexes 0, 1 and 2 get 0, -1080 and 0.
        if (pageCount >= 3) {
            return index == 2 && !this.getPageContainer().hasNextPage() ? -(((float) this.getPageContainer().getWidth())) : (index != 1 || !this.getPageContainer().hasPrevPage() ? 0.0f : -(((float) this.getPageContainer().getWidth())));
        }
        if (pageCount != 2) {
            // A single page falls through to 0 below. Any count under 1 is reported through
            // IllegalStateReporter before 0 is returned.
            if (pageCount != 1) {
                translation = 0.0f;
                IllegalStateReporter.report("onAddPage: The pageContainer.itemCount is 0.");
                return translation;
            }
        }
        else if (index != 1 || !this.getPageContainer().hasPrevPage()) {
            // With two pages, only index 1 shifts, and only when a previous page exists.
            return 0.0f;
        }
        else {
            return -(((float) this.getPageContainer().getWidth()));
        }
        translation = 0.0f;
        return translation;
    }

    /**
     * Supplied by subclasses; every capture, start, draw and teardown below goes through it.
     */
    public abstract PageAnimation getPageAnimator();

    @Override
    public void onFlipNextEnd() {
        View prevPage = this.getPageContainer().getPrevPage();
        if (prevPage != null) {
            // After a forward flip, the previous page is parked one view width to the left.
            prevPage.setTranslationX(-(((float) this.getViewWidth())));
        }
    }

    @Override
    public void onFlipPrevEnd() {
        View curPage = this.getPageContainer().getCurPage();
        if (curPage != null) {
            // After a backward flip, the current page returns to its resting offset of 0.
            curPage.setTranslationX(0.0f);
        }
    }

    @Override
    public void captureBitmaps(PageMotion.Direction direction) {
        switch (direction) {
            // For NEXT, the current page goes first and the next page second.
            case NEXT: {
                // An existing bitmap is reused through renderInto, and only an empty slot gets a
                // fresh capture; both slots work this way.
                if (this.bitmapCache.getFirstBitmap() != null) {
                    View curPage = this.getPageContainer().getCurPage();
                    Bitmap bitmap = this.bitmapCache.getFirstBitmap();
                    ViewBitmaps.renderInto(curPage, bitmap);
                }
                else {
                    View curPage = this.getPageContainer().getCurPage();
                    this.bitmapCache.setFirstBitmap(ViewBitmaps.capture(curPage));
                }
                if (this.bitmapCache.getSecondBitmap() != null) {
                    View nextPage = this.getPageContainer().getNextPage();
                    Bitmap bitmap = this.bitmapCache.getSecondBitmap();
                    ViewBitmaps.renderInto(nextPage, bitmap);
                }
                else {
                    View nextPage = this.getPageContainer().getNextPage();
                    this.bitmapCache.setSecondBitmap(ViewBitmaps.capture(nextPage));
                }
                break;
            }
            // For PREV, the previous page goes first and the current page second.
            case PREV: {
                if (this.bitmapCache.getFirstBitmap() != null) {
                    View prevPage = this.getPageContainer().getPrevPage();
                    Bitmap bitmap = this.bitmapCache.getFirstBitmap();
                    ViewBitmaps.renderInto(prevPage, bitmap);
                }
                else {
                    View prevPage = this.getPageContainer().getPrevPage();
                    this.bitmapCache.setFirstBitmap(ViewBitmaps.capture(prevPage));
                }
                if (this.bitmapCache.getSecondBitmap() != null) {
                    View curPage = this.getPageContainer().getCurPage();
                    Bitmap bitmap = this.bitmapCache.getSecondBitmap();
                    ViewBitmaps.renderInto(curPage, bitmap);
                }
                else {
                    View curPage = this.getPageContainer().getCurPage();
                    this.bitmapCache.setSecondBitmap(ViewBitmaps.capture(curPage));
                }
                break;
            }
            default: {
                // Unknown directions are reported and return before the animator is touched.
                Errors.unexpectedBranch();
                return;
            }
        }
        // Size and bitmaps are pushed after either branch, so the animator gets the pair just
        // filled.
        this.getPageAnimator().setSize(this.getPageContainer().getWidth(), this.getPageContainer().getHeight());
        this.getPageAnimator().setBitmaps(this.bitmapCache.getFirstBitmap(), this.bitmapCache.getSecondBitmap());
    }

    @Override
    public void recaptureBitmaps(PageMotion.Direction direction, boolean shifted) {
        // Without a shift, this is the same as captureBitmaps.
        if (!shifted) {
            this.captureBitmaps(direction);
            return;
        }
        switch (direction) {
            // One page earlier than captureBitmaps: NEXT pairs the previous and current pages.
            case NEXT: {
                if (this.bitmapCache.getFirstBitmap() != null) {
                    View prevPage = this.getPageContainer().getPrevPage();
                    Bitmap bitmap = this.bitmapCache.getFirstBitmap();
                    ViewBitmaps.renderInto(prevPage, bitmap);
                }
                else {
                    View prevPage = this.getPageContainer().getPrevPage();
                    this.bitmapCache.setFirstBitmap(ViewBitmaps.capture(prevPage));
                }
                if (this.bitmapCache.getSecondBitmap() != null) {
                    View curPage = this.getPageContainer().getCurPage();
                    Bitmap bitmap = this.bitmapCache.getSecondBitmap();
                    ViewBitmaps.renderInto(curPage, bitmap);
                }
                else {
                    View curPage = this.getPageContainer().getCurPage();
                    this.bitmapCache.setSecondBitmap(ViewBitmaps.capture(curPage));
                }
                break;
            }
            // One page later than captureBitmaps: PREV pairs the current and next pages.
            case PREV: {
                if (this.bitmapCache.getFirstBitmap() != null) {
                    View curPage = this.getPageContainer().getCurPage();
                    Bitmap bitmap = this.bitmapCache.getFirstBitmap();
                    ViewBitmaps.renderInto(curPage, bitmap);
                }
                else {
                    View curPage = this.getPageContainer().getCurPage();
                    this.bitmapCache.setFirstBitmap(ViewBitmaps.capture(curPage));
                }
                if (this.bitmapCache.getSecondBitmap() != null) {
                    View nextPage = this.getPageContainer().getNextPage();
                    Bitmap bitmap = this.bitmapCache.getSecondBitmap();
                    ViewBitmaps.renderInto(nextPage, bitmap);
                }
                else {
                    View nextPage = this.getPageContainer().getNextPage();
                    this.bitmapCache.setSecondBitmap(ViewBitmaps.capture(nextPage));
                }
                break;
            }
            default: {
                Errors.unexpectedBranch();
                return;
            }
        }
        this.getPageAnimator().setSize(this.getPageContainer().getWidth(), this.getPageContainer().getHeight());
        this.getPageAnimator().setBitmaps(this.bitmapCache.getFirstBitmap(), this.bitmapCache.getSecondBitmap());
    }

    @Override
    public void prepareNextPage() {
        this.getPageAnimator().startBackward(this.getScroller(), this.animationDuration);
        // Animating is set before invalidate, so the redraw it requests sees the flag and onDraw
        // hands the canvas to the animator.
        this.setAnimating(true);
        this.getPageContainer().invalidate();
    }

    @Override
    public void preparePrevPage() {
        this.getPageAnimator().startForward(this.getScroller(), this.animationDuration);
        this.setAnimating(true);
        this.getPageContainer().invalidate();
    }

    @Override
    public void startFlip(PageMotion.Direction direction) {
        // NEXT runs preparePrevPage, which calls startForward, and PREV runs prepareNextPage,
        // which calls startBackward.
        switch (direction) {
            case NEXT: {
                this.preparePrevPage();
                return;
            }
            case PREV: {
                this.prepareNextPage();
                return;
            }
            default: {
                // Any other direction is only reported, and no animation starts.
                IllegalStateReporter.report("initDire is PageDirection.None");
            }
        }
    }

    public final int getViewHeight() {
        return this.getPageContainer().getHeight();
    }

    public final int getViewWidth() {
        return this.getPageContainer().getWidth();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Outside a flip or animation, the canvas is left alone.
        if (this.isFlipInProgress() || this.isAnimating()) {
            this.getPageAnimator().draw(canvas);
        }
    }

    public final BitmapCache getBitmapCache() {
        return this.bitmapCache;
    }

    @Override
    public boolean isIdle() {
        // Idle is the exact negation of the condition onDraw uses to draw.
        return !this.isFlipInProgress() && !this.isAnimating();
    }

    @Override
    public void onAddPage(View view, int index) {
        // The offset depends on the page count and neighbours at the moment the page is added.
        view.setTranslationX(this.computeTranslationX(index));
    }

    @Override
    public void reset() {
        super.reset();
        // The bitmaps are cleared after the base reset, and then the animator is torn down with
        // destory.
        this.bitmapCache.clear();
        this.getPageAnimator().destory();
    }

    @Override
    public void stopScroller() {
        super.stopScroller();
        // The animating flag drops before the animator is released, so onDraw stops drawing
        // through it. onStopped runs last, after the scroller and animator are stopped.
        this.setAnimating(false);
        this.getScroller().forceFinished(true);
        this.getPageAnimator().release();
        this.onStopped();
    }
}
