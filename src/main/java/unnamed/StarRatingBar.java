/*
 * Extends RatingBar so that its measured width follows a star bitmap from StarBitmapHelper, which
 * the constructors build after ViewStyler.apply and initialise from the same attributes and
 * default style.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

public class StarRatingBar extends RatingBar {
    public final StarBitmapHelper starHelper;
    public StarRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, AttrIds.ratingBarStyle);
    }
    public StarRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewStyler.apply(this, getContext());
        StarBitmapHelper helper = new StarBitmapHelper(this);
        this.starHelper = helper;
        helper.init(attrs, defStyleAttr);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Bitmap bitmap = this.starHelper.getBitmap();
        if (bitmap != null) {
            // The requested width is one bitmap per star; for example, a 24-pixel bitmap with 5
            // stars asks for 120, which resolveSizeAndState then fits to the parent's spec. The
            // height stays as super measured it, and without a bitmap super's result stands.
            int desiredWidth = bitmap.getWidth() * getNumStars();
            setMeasuredDimension(View.resolveSizeAndState(desiredWidth, widthMeasureSpec, 0), getMeasuredHeight());
        }
    }
}
