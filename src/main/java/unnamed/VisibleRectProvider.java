package unnamed;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;

/**
 * 获取可视矩形区域
 */
public final class VisibleRectProvider implements VisibleRectSource {

    /**
     * Shared singleton; the class holds no state.
     */
    public static final VisibleRectProvider INSTANCE = new VisibleRectProvider();

    @Override
    public Rect getVisibleRect(Activity activity) {
        Rect visibleRect = new Rect();
        // Starts from the size that Display.getRectSize reports.
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRectSize(visibleRect);
        // Outside full screen, the navigation bar height is added to whichever edge then reaches
        // the Point from getRealSize. For example, bottom 2200 plus bar 140 against a y of 2340
        // makes the bottom 2340; when neither edge matches, the rectangle is returned unchanged.
        if (!FullScreenChecker.INSTANCE.isFullScreen(activity)) {
            Point realSize = DisplayHelper.INSTANCE.getRealSize(display);
            int barHeight = NavigationBarHelper.getNavigationBarHeight(activity);
            if (visibleRect.bottom + barHeight == realSize.y) {
                visibleRect.bottom += barHeight;
            } else if (visibleRect.right + barHeight == realSize.x) {
                visibleRect.right += barHeight;
            }
        }
        return visibleRect;
    }
}
