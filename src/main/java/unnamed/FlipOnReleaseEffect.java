/*
 * Turns touch gestures on a page view into page flips. onTouchEvent passes each event to the touch
 * tracker. After the drag passes the touch slop, onTouchMove fixes a starting direction. On
 * release, finishFlip commits NEXT or PREV only if the latest move direction agrees with that
 * starting direction. The flags dragging, flipEnabled and flipInProgress are shared by the touch
 * path, onStop and reset. Programmatic flips made with animation, and drag handling, wait until
 * getDelay() ms have passed since lastFlipTime. Subclasses supply direction resolution, flip start
 * and restore, and page preparation. HorizontalFlip and VerticalFlip resolve direction along x or
 * y.
 */
package unnamed;

import static unnamed.PageFlipView.FlipDirection.NEXT;
import static unnamed.PageFlipView.FlipDirection.NONE;
import static unnamed.PageFlipView.FlipDirection.PREV;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import unnamed.PageFlipView.ClickRegionListener;
import unnamed.PageFlipView.FlipDirection;
import unnamed.PageFlipView.TouchTracker;

/**
 * Flip effect driven by touch drags; the flip is settled when the finger is lifted.
 */
public abstract class FlipOnReleaseEffect extends FlipEffect {

    public final TouchTracker getTouchTracker() {
        return touchTracker;
    }

    /**
     * Updated first for every event in onTouchEvent, so its down, current and last points are
     * current before any branch reads them.
     */
    public final TouchTracker touchTracker = new TouchTracker();

    public Scroller scroller;

    /**
     * Builds the scroller lazily on first use; later calls return the same instance.
     */
    public final Scroller getScroller() {
        if (scroller == null)
            scroller = createScroller();
        return scroller;
    }

    public final boolean isAnimating() {
        return animating;
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean animating;

    public final boolean isFlipInProgress() {
        return flipInProgress;
    }

    /**
     * Set once a drag that is allowed to flip reports progress; cleared on release, cancel, onStop
     * and reset.
     */
    public boolean flipInProgress;
    /**
     * Set when the drag first passes the slop with a non-NONE direction; on release it decides
     * between tap handling and finishing a drag.
     */
    public boolean dragging;
    /**
     * True only when the view can flip in initDirection; finishFlip runs on release only in that
     * case.
     */
    public boolean flipEnabled;
    /**
     * Set by onStop during a flip so the next release is not handled as a tap; cleared on every
     * release.
     */
    public boolean skipClick;
    /**
     * initDirection is fixed once per drag, while direction is resolved again on every move;
     * finishFlip combines the two.
     */
    public FlipDirection initDirection = NONE;
    public FlipDirection direction = NONE;

    public void onDown() {
    }

    public void onMove() {
    }

    /**
     * Called on every handled move with the event position; the result is stored in direction.
     */
    public abstract FlipDirection resolveDirection(float x, float y);

    public abstract void startFlip(FlipDirection direction);

    /**
     * Called from onRestoreStatus with the recorded direction and whether the page layout was
     * already applied.
     */
    public abstract void restoreFlip(FlipDirection direction, boolean layoutCalled);

    public void onFlipNextEnd() {
    }

    public void onFlipPrevEnd() {
    }

    public void onFlipNone(FlipDirection direction) {
    }


    public void onFlipProgress(FlipDirection direction, float touchDeltaX, float touchDeltaY) {

    }

    public void onUp() {
    }

    public void onCancel() {
    }

    public final void finishFlip() {
        // Example: a drag starts NEXT but the finger last moves back (PREV), so the result is
        // NONE, onFlipNone is reported and the page stays.
        FlipDirection dir = combineDirections(initDirection, direction);
        switch (dir) {
            case NEXT:
                prepareNextPage();
                showNextPage();
                // onRestoreStatus passes this flag to restoreFlip; the next ACTION_DOWN clears it.
                setCarouselLayoutCalled(true);
                onFlipNextEnd();
                break;
            case PREV:
                preparePrevPage();
                showPrevPage();
                setCarouselLayoutCalled(true);
                onFlipPrevEnd();
                break;
            case NONE:
                onFlipNone(initDirection);
                break;
            default:
                WhenBranches.unmatched();
                break;
        }
    }

    public boolean carouselLayoutCalled;
    /**
     * Time in milliseconds of the last flip; compared with getDelay() to space flips and drag
     * handling apart.
     */
    public long lastFlipTime;

    public final void setCarouselLayoutCalled(boolean calledStatus) {
        carouselLayoutCalled = calledStatus;
        Logger.INSTANCE.log("FlipOnReleaseEffect", "carouselLayoutCalled set to " + calledStatus);
    }

    public void reset() {
        flipInProgress = false;
        dragging = false;
        flipEnabled = false;
        animating = false;
        // skipClick, lastFlipTime and carouselLayoutCalled are left unchanged.
        direction = initDirection = NONE;
    }

    public void stopScroller() {
    }

    public final Scroller createScroller() {
        return new Scroller(getView().getContext(), new LinearInterpolator());
    }

    /**
     * Only agreeing directions commit: NEXT with NEXT gives NEXT, PREV with PREV gives PREV, and
     * any other pair, including one with NONE, gives NONE.
     */
    public FlipDirection combineDirections(FlipDirection lastDirection, FlipDirection curDirection) {
        if (lastDirection == NEXT && curDirection == NEXT) {
            return NEXT;
        } else {
            return lastDirection == PREV && curDirection == PREV ? PREV : NONE;
        }
    }

    private void flipNext() {
        if (animating) stopScroller();
        startFlip(NEXT);
        prepareNextPage();
        showNextPage();
        // Recorded so that onRestoreStatus can replay this flip through restoreFlip.
        initDirection = NEXT;
        setCarouselLayoutCalled(true);
        onFlipNextEnd();
    }

    private void flipPrev() {
        if (animating) stopScroller();
        startFlip(PREV);
        preparePrevPage();
        showPrevPage();
        initDirection = PREV;
        setCarouselLayoutCalled(true);
        onFlipPrevEnd();
    }

    @Override
    public boolean tryFlipNext(boolean animate) {
        if (!animate) {
            flipNext();
            lastFlipTime = System.currentTimeMillis();
            return true;
        } else if (System.currentTimeMillis() - lastFlipTime > getDelay()) {
            flipNext();
            lastFlipTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public boolean tryFlipPrev(boolean animate) {
        if (!animate) {
            flipPrev();
            lastFlipTime = System.currentTimeMillis();
            return true;
        } else if (System.currentTimeMillis() - lastFlipTime > getDelay()) {
            flipPrev();
            lastFlipTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        // Abandoning a drag mid-flip reports onFlipNone, clears the flags and moves the tracked
        // current point back to the down point.
        if (flipInProgress) {
            onFlipNone(initDirection);
            stopScroller();
            flipInProgress = false;
            dragging = false;
            flipEnabled = false;
            skipClick = true;
            touchTracker.getCurrent().x = touchTracker.getDown().x;
            touchTracker.getCurrent().y = touchTracker.getDown().y;
        }
        if (animating) {
            stopScroller();
        }
    }

    @Override
    public void onRestoreStatus() {
        super.onRestoreStatus();
        Logger.INSTANCE.log("FlipOnReleaseEffect", "onRestoreStatus: initDire=" + initDirection + ", carouselLayoutCalled=" + carouselLayoutCalled);
        // Replays only when a direction was recorded by a drag or a programmatic flip.
        if (initDirection != FlipDirection.NONE) {
            restoreFlip(initDirection, carouselLayoutCalled);
        }
    }

    public abstract void prepareNextPage();

    public abstract void preparePrevPage();


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchTracker.update(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture clears the layout flag before any flip can set it again.
                setCarouselLayoutCalled(false);
                // A running animation is stopped on touch down only after the delay window has
                // passed; within it the animation keeps going.
                if (System.currentTimeMillis() - lastFlipTime > getDelay()) {
                    if (animating) stopScroller();
                }
                onDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within getDelay() ms of the last flip are not fed to the flip logic, but
                // onMove still runs.
                if (System.currentTimeMillis() - lastFlipTime > getDelay()) {
                    onTouchMove(event);
                }
                onMove();
                break;
            case MotionEvent.ACTION_UP:
                // A release without a drag is a tap unless onStop set skipClick during this
                // gesture.
                if (!dragging) {
                    if (!skipClick) {
                        handleTap();
                    }
                } else {
                    if (flipEnabled) {
                        finishFlip();
                        flipEnabled = false;
                        // The timestamp is updated whenever finishFlip ran, even if the combined
                        // direction was NONE and no page changed.
                        lastFlipTime = System.currentTimeMillis();
                    }
                    dragging = false;
                    flipInProgress = false;
                }
                skipClick = false;
                onUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // onFlipNone is reported only if flip progress had actually started.
                if (flipInProgress) {
                    onFlipNone(initDirection);
                }
                dragging = false;
                flipEnabled = false;
                flipInProgress = false;
                onCancel();
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public final void onTouchMove(MotionEvent event) {
        if (animating) {
            stopScroller();
        }
        float dx = touchTracker.getDeltaX();
        float dy = touchTracker.getDeltaY();
        // Euclidean drag distance: deltas of 3 and 4 give 5, which is compared with the view's
        // scaled touch slop.
        float distance = (float) Math.hypot(dx, dy);

        direction = resolveDirection(event.getX(), event.getY());

        // Once dragging has started, the slop check no longer applies.
        if (dragging || distance > getView().getScaledTouchSlop()) {
            if (!dragging) {
                // If computeDirection returns NONE, dragging stays false and the check repeats on
                // the next move.
                initDirection = computeDirection(dx, dy);
                if (initDirection != NONE) {
                    dragging = true;
                    // Dragging starts even when the view cannot flip that way, so the release is
                    // not taken as a tap, but no flip runs.
                    flipEnabled = (initDirection == NEXT && getView().canFlipNext())
                            || (initDirection == PREV && getView().canFlipPrev());
                    if (flipEnabled) {
                        startFlip(initDirection);
                    }
                }
            }
            if (flipEnabled) {
                flipInProgress = true;
                onFlipProgress(initDirection, dx, dy);
            }
        }
    }

    public final boolean handleTap() {
        PageFlipView view = getView();
        boolean processed = false;
        ClickRegionListener listener = view.getMOnClickRegionListener$libreadview_release();
        if (listener != null) {
            // Tap position as a truncated percentage of the view size: x 540 on a 1080-wide view
            // gives 50. Note that x is the current point and y is the last point.
            int curXPercent = (int) (touchTracker.getCurrent().x / (float) view.getWidth() * 100);
            int lastTouchYPercent = (int) (touchTracker.getLast().y / (float) view.getHeight() * 100);
            processed = listener.onClick(curXPercent, lastTouchYPercent);
        }
        if (!processed) {
            // Falls back to the view's performClick when there is no listener or the listener
            // returns false.
            processed = getView().performClick();
        }

        return processed;
    }

    public abstract static class HorizontalFlip extends FlipOnReleaseEffect {

        public FlipDirection lastDirection = NONE;
        public float lastX;

        @Override
        public FlipDirection resolveDirection(float x, float y) {
            float lastMoveDeltaX = x - lastX;
            if (Math.abs(lastMoveDeltaX) >= getView().getFlipTouchSlop()) {
                lastX = x;
                if (lastMoveDeltaX < 0) {
                    return lastDirection = NEXT;
                } else {
                    return lastDirection = PREV;
                }
            }
            return lastDirection;
        }

        @Override
        public void onDown() {
            super.onDown();

            // Anchors lastX at the touch-down point and clears the remembered direction for the
            // new gesture.
            lastX = getTouchTracker().getCurrent().x;
            lastDirection = NONE;
        }

        @Override
        public FlipDirection computeDirection(float dx, float dy) {
            // Leftward drags (dx < 0) mean NEXT and rightward drags mean PREV; a drag shorter than
            // the slop gives NONE.
            if (Math.abs(dx) < getView().getFlipTouchSlop()) {
                return NONE;
            }
            if (dx < 0) {
                return NEXT;
            } else {
                return PREV;
            }
        }

        @Override
        public void translatePrevPages() {
            super.translatePrevPages();
            PageFlipView view = getView();
            for (View prev : view.getAllPrevPages()) {
                // Previous pages are shifted one full view width to the left.
                prev.setTranslationX(-(float) view.getWidth());
            }
        }
    }

    public abstract static class VerticalFlip extends FlipOnReleaseEffect {

        public FlipDirection lastDirection = NONE;
        public float lastY;

        @Override
        public FlipDirection resolveDirection(float x, float y) {
            // Works like the horizontal case along y: an upward move (delta < 0) gives NEXT.
            float lastMoveDeltaY = y - lastY;
            if (Math.abs(lastMoveDeltaY) >= getView().getFlipTouchSlop()) {
                lastY = y;
                if (lastMoveDeltaY < 0) {
                    return lastDirection = NEXT;
                } else {
                    return lastDirection = PREV;
                }
            }
            return lastDirection;
        }

        @Override
        public void onDown() {
            super.onDown();

            // Anchors lastY at the touch-down point and clears the remembered direction.
            lastY = getTouchTracker().getCurrent().y;
            lastDirection = NONE;
        }

        @Override
        public FlipDirection computeDirection(float dx, float dy) {
            // Upward drags (dy < 0) mean NEXT and downward drags mean PREV; a drag shorter than
            // the slop gives NONE.
            if (Math.abs(dy) < getView().getFlipTouchSlop()) {
                return NONE;
            }
            if (dy < 0) {
                return NEXT;
            } else {
                return PREV;
            }
        }

        @Override
        public void translatePrevPages() {
            super.translatePrevPages();
            PageFlipView view = getView();
            for (View prev : view.getAllPrevPages()) {
                // Previous pages are shifted one full view height upward.
                prev.setTranslationY(-(float) view.getHeight());
            }
        }
    }
}
