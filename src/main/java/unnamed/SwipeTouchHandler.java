/*
 * Turns touch events on a `PageFlipView` into vertical page swipes or taps on a click region.
 * `onTouchEvent` tracks pointer offsets and velocity. A move past the touch slop fixes a swipe
 * direction; the swipe is accepted only if some page child is translated in that direction, and
 * the release then reports velocities. Flips and new swipes are rate-limited against
 * `lastActionTime` and `getMinActionInterval`. Subclasses supply navigation, the swipe callbacks
 * and the direction rule.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public abstract class SwipeTouchHandler extends PageTouchHandler {
   public final PageFlipView.PointerTracker pointerTracker = new PageFlipView.PointerTracker();
   /**
    * Wall-clock milliseconds of the last flip or accepted swipe release, used for the
    * minimum-interval checks.
    */
   public long lastActionTime;
   public VelocityTracker velocityTracker;
   public boolean swipeAccepted;
   /**
    * Set once a move picks a direction, even if the swipe is not accepted; cleared on release and
    * by `cancelSwipe`.
    */
   public boolean dragging;
   public PageFlipView.FlipDirection swipeDirection = PageFlipView.FlipDirection.NONE;

   public final boolean hasBottomTranslation() {
      return !(getBottomTranslationY() == 0.0F);
   }

   public final boolean hasTopTranslation() {
      return !(getTopTranslationY() == 0.0F);
   }

   /**
    * Returns the largest positive `translationY` among page children, or 0 when none is positive;
    * translations of -20, 0 and 35 give 35.
    */
   public final float getBottomTranslationY() {
      int pageChildCount = this.getPageView().getPageChildCount();
      float bottomTranslationY = 0.0F;

      for (int i = 0; i < pageChildCount; ++i) {
         View child = this.getPageView().getPageChildAt(i);
         if (child.getTranslationY() > bottomTranslationY) {
            bottomTranslationY = child.getTranslationY();
         }
      }

      if (bottomTranslationY < 0.0F) {
         throw new IllegalStateException("getBottomTranslationY: bottomTranslationY is " + bottomTranslationY);
      } else {
         return bottomTranslationY;
      }
   }

   /**
    * Returns the most negative `translationY` among page children, or 0 when none is negative;
    * translations of -20, 0 and 35 give -20.
    */
   public final float getTopTranslationY() {
      int pageChildCount = this.getPageView().getPageChildCount();
      float topTranslationY = 0.0F;

      for (int i = 0; i < pageChildCount; ++i) {
         View child = this.getPageView().getPageChildAt(i);
         if (child.getTranslationY() < topTranslationY) {
            topTranslationY = child.getTranslationY();
         }
      }

      if (topTranslationY > 0.0F) {
         throw new IllegalStateException("getTopTranslationY: topTranslationY is " + topTranslationY);
      } else {
         return topTranslationY;
      }
   }

   public void onCancel() {
   }

   public void onDown() {
   }

   public void onMoveIdle() {
   }

   public void onFling(float velocityX, float velocityY) {
   }

   public void onSwipeRelease(float velocityX, float velocityY) {
   }

   @Override
   public boolean flipToNext(boolean lock) {
      // Without `lock`, the flip always happens. With `lock`, it needs more than the minimum
      // interval since the last action: with a 300 ms interval, a last action at 1000 and now at
      // 1200, it returns false.
      if (!lock) {
         this.navigateNext();
         this.lastActionTime = System.currentTimeMillis();
         return true;
      }
      if (System.currentTimeMillis() - this.lastActionTime > this.getMinActionInterval()) {
         this.navigateNext();
         this.lastActionTime = System.currentTimeMillis();
         return true;
      }
      return false;
   }

   @Override
   public boolean flipToPrevious(boolean lock) {
      if (!lock) {
         this.navigatePrevious();
         this.lastActionTime = System.currentTimeMillis();
         return true;
      }
      if (System.currentTimeMillis() - this.lastActionTime > this.getMinActionInterval()) {
         this.navigatePrevious();
         this.lastActionTime = System.currentTimeMillis();
         return true;
      }
      return false;
   }

   @Override
   public void cancelSwipe() {
      this.dragging = false;
      this.swipeAccepted = false;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      this.pointerTracker.track(event);
      // Cases 0 to 3 are the `MotionEvent` down, up, move and cancel action codes.
      switch (event.getAction()) {
         case 0:
            VelocityTracker tracker = VelocityTracker.obtain();
            this.velocityTracker = tracker;
            if (tracker != null) {
               tracker.addMovement(event);
            }

            // A new gesture resets swipe state only when the minimum interval has passed since the
            // last action.
            if (System.currentTimeMillis() - this.lastActionTime > this.getMinActionInterval()) {
               this.resetSwipe();
            }

            this.onDown();
            break;
         case 1:
            tracker = this.velocityTracker;
            if (tracker != null) {
               // 1000 makes the computed velocities pixels per second.
               tracker.computeCurrentVelocity(1000);
            }

            tracker = this.velocityTracker;
            float velocityX = tracker != null ? tracker.getXVelocity() : 0.0F;
            tracker = this.velocityTracker;
            float velocityY = tracker != null ? tracker.getYVelocity() : 0.0F;
            if (this.dragging) {
               if (this.swipeAccepted) {
                  this.onSwipeRelease(velocityX, velocityY);
                  this.swipeAccepted = false;
                  this.lastActionTime = System.currentTimeMillis();
               }

               this.dragging = false;
               this.swipeDirection = PageFlipView.FlipDirection.NONE;
            } else {
               PageFlipView pageView = this.getPageView();
               PageFlipView.ClickRegionListener listener = pageView.getMOnClickRegionListener$libreadview_release();
               // Reports the tap as percentages: x from the down point, y from the last point. On
               // a 1080-pixel-wide view, a down x of 540 gives 50. With no listener, or one
               // returning false, the view's normal click runs.
               if (listener == null
                     || !listener.onClickRegion((int)(this.pointerTracker.getDownPoint().x / pageView.getWidth() * 100.0F), (int)(this.pointerTracker.getLastPoint().y / pageView.getHeight() * 100.0F))) {
                  pageView.performClick();
               }
            }

            tracker = this.velocityTracker;
            if (tracker != null) {
               tracker.recycle();
            }

            this.velocityTracker = null;
            // Runs on every release, after a drag or a tap, using the velocities read before the
            // tracker was recycled.
            this.onFling(velocityX, velocityY);
            break;
         case 2:
            tracker = this.velocityTracker;
            if (tracker != null) {
               tracker.addMovement(event);
            }

            // Within the minimum interval, moves only feed the velocity tracker and call
            // `onMoveIdle`.
            if (System.currentTimeMillis() - this.lastActionTime > this.getMinActionInterval()) {
               this.resetSwipe();
               float offsetX = this.pointerTracker.getOffsetX();
               float offsetY = this.pointerTracker.getOffsetY();
               float distance = (float)Math.hypot(offsetX, offsetY);
               // After dragging starts, the slop is not checked again and the direction stays
               // fixed for the rest of the gesture.
               if (this.dragging || distance > this.getPageView().getScaledTouchSlop()) {
                  if (!this.dragging) {
                     this.swipeDirection = this.getSwipeDirection(offsetX, offsetY);
                     if (this.swipeDirection != PageFlipView.FlipDirection.NONE) {
                        this.dragging = true;
                        // Next needs some child translated downward and previous needs some child
                        // translated upward; otherwise the drag proceeds without `onSwiping`
                        // callbacks.
                        this.swipeAccepted = this.swipeDirection == PageFlipView.FlipDirection.NEXT && this.hasBottomTranslation() || this.swipeDirection == PageFlipView.FlipDirection.PREV && this.hasTopTranslation();
                        if (this.swipeAccepted) {
                           this.onSwipeStart(this.swipeDirection);
                        }
                     }
                  }

                  if (this.swipeAccepted) {
                     this.onSwiping(this.swipeDirection, offsetX, offsetY);
                  }
               }
            }

            this.onMoveIdle();
            break;
         case 3:
            tracker = this.velocityTracker;
            if (tracker != null) {
               tracker.recycle();
            }

            this.velocityTracker = null;
            this.onCancel();
      }

      return true;
   }

   public abstract void navigateNext();

   public abstract void navigatePrevious();

   public abstract void onSwiping(PageFlipView.FlipDirection direction, float offsetX, float offsetY);

   public abstract void onSwipeStart(PageFlipView.FlipDirection direction);

   public abstract void resetSwipe();

   public abstract static class DefaultSwipeHandler extends SwipeTouchHandler {
      public DefaultSwipeHandler() {
      }

      @Override
      public PageFlipView.FlipDirection getSwipeDirection(float velocityX, float dY) {
         // Only the vertical offset decides; `onTouchEvent` passes the horizontal offset as the
         // first argument, and it is not used. With a flip slop of 20, a dY of -30 gives NEXT, 30
         // gives PREV and 10 gives NONE.
         if (Math.abs(dY) < this.getPageView().getFlipTouchSlop()) {
            return PageFlipView.FlipDirection.NONE;
         } else {
            return dY < 0.0F ? PageFlipView.FlipDirection.NEXT : PageFlipView.FlipDirection.PREV;
         }
      }
   }
}
