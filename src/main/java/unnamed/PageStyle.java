/*
 * Holds the layout and paint settings for a reading page and pushes part of them onto a view. The
 * constructor fills every dimension with defaults converted through StyleResolver. Setters change
 * single fields, but nothing reaches a view until applyStyle runs again. A separate handoff lets
 * one thread block in waitUntilReady until another reports the view size through setViewSize, with
 * lock guarding ready and the two sizes. Clock, quit and progress sizes and similar metrics are
 * only stored here and read back through getters.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class PageStyle {
    /**
     * Monitor for the setViewSize and waitUntilReady handoff; it guards ready, viewWidth and
     * viewHeight.
     */
    public final Object lock;
    /**
     * The paints are final but mutable: getTextSize and getChapTitleTextSize read their sizes
     * live, so changing a paint's text size changes what those getters return.
     */
    public final Paint textPaint;
    public final Paint chapTitlePaint;
    public final Context context;
    /**
     * Defaults to Alignment2.LEFT; this class only stores and returns it and never reads it.
     */
    public Alignment2 alignment;
    public Drawable background;
    /**
     * May stay null, in which case applyTextStyle installs null as the quit button's listener.
     */
    public View.OnClickListener quitClickListener;
    /**
     * Set to true only by setViewSize in this class; waitUntilReady loops until it is true.
     */
    public boolean ready;
    /**
     * Zero until setViewSize runs; the getters read these without taking lock.
     */
    public float viewWidth;
    public float viewHeight;
    public float chapTitleWidth;
    public float marginStart;
    public float marginEnd;
    public float chapTitleGap;
    public float progressTextSize;
    public float progressGap;
    public int textColor;

    /**
     * Pixel paddings for the page, header and footer boxes; applyTextStyle copies all twelve onto
     * the ReaderView, its header and its footer.
     */
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int headerPaddingTop;
    public int headerPaddingBottom;
    public int headerPaddingLeft;
    public int headerPaddingRight;
    public int footerPaddingTop;
    public int footerPaddingBottom;
    public int footerPaddingLeft;
    public int footerPaddingRight;
    public int chapTitleMargin;
    public int progressMargin;
    public int clockMargin;
    public int quitMargin;
    public int headerHeight;
    public int footerWidth;
    public int progressWidth;
    public int clockWidth;
    public int clockHeight;
    public int quitWidth;
    public int quitHeight;
    public int quitPadding;

    /**
     * Fills defaults in a fixed order: textPaint must exist before chapTitleWidth is measured from
     * it.
     */
    public PageStyle(Context context) {
        this.context = context;
        this.lock = new Object();
        // Integer dimensions go through toPx and float ones through toDp; progressTextSize also
        // uses toDp, while the two paint sizes use toSp.
        this.paddingTop = StyleResolver.INSTANCE.toPx(context, 0);
        this.paddingBottom = StyleResolver.INSTANCE.toPx(context, 0);
        this.paddingLeft = StyleResolver.INSTANCE.toPx(context, 20);
        this.paddingRight = StyleResolver.INSTANCE.toPx(context, 20);
        this.headerPaddingTop = StyleResolver.INSTANCE.toPx(context, 64);
        this.headerPaddingBottom = StyleResolver.INSTANCE.toPx(context, 20);
        this.headerPaddingLeft = StyleResolver.INSTANCE.toPx(context, 0);
        this.headerPaddingRight = StyleResolver.INSTANCE.toPx(context, 0);
        this.footerPaddingTop = StyleResolver.INSTANCE.toPx(context, 20);
        this.footerPaddingBottom = StyleResolver.INSTANCE.toPx(context, 20);
        this.footerPaddingLeft = StyleResolver.INSTANCE.toPx(context, 0);
        this.footerPaddingRight = StyleResolver.INSTANCE.toPx(context, 0);
        this.chapTitleMargin = StyleResolver.INSTANCE.toPx(context, 10);
        this.progressMargin = StyleResolver.INSTANCE.toPx(context, 10);
        this.clockMargin = StyleResolver.INSTANCE.toPx(context, 0);
        this.quitMargin = StyleResolver.INSTANCE.toPx(context, 0);
        this.footerWidth = StyleResolver.INSTANCE.toPx(context, 0);
        this.headerHeight = StyleResolver.INSTANCE.toPx(context, 72);
        this.progressWidth = StyleResolver.INSTANCE.toPx(context, 0);
        this.clockWidth = StyleResolver.INSTANCE.toPx(context, 0);
        this.clockHeight = StyleResolver.INSTANCE.toPx(context, 0);
        this.quitWidth = StyleResolver.INSTANCE.toPx(context, 0);
        this.quitHeight = StyleResolver.INSTANCE.toPx(context, 0);
        this.quitPadding = StyleResolver.INSTANCE.toPx(context, 0);
        Paint cap = new Paint();
        cap.setTypeface(Typeface.DEFAULT);
        // The chapter title paint starts black and larger than the body paint, 28 against 20
        // through toSp, and both use the default typeface with antialiasing.
        cap.setTextSize(StyleResolver.INSTANCE.toSp(context, 28.0F));
        cap.setColor(0xFF000000);
        cap.setAntiAlias(true);
        this.chapTitlePaint = cap;
        this.marginStart = StyleResolver.INSTANCE.toDp(context, 0.0F);
        this.marginEnd = StyleResolver.INSTANCE.toDp(context, 10.0F);
        this.alignment = Alignment2.LEFT;
        Paint txt = new Paint();
        txt.setTypeface(Typeface.DEFAULT);
        txt.setTextSize(StyleResolver.INSTANCE.toSp(context, 20.0F));
        txt.setColor(Color.parseColor("#1E1A1A"));
        txt.setAntiAlias(true);
        this.textPaint = txt;
        // Measured with textPaint, not chapTitlePaint, from a fixed two-character sample, so it
        // reflects the body text size at construction time only; changing textPaint's size later
        // does not update it.
        this.chapTitleWidth = this.textPaint.measureText("测试");
        this.progressGap = StyleResolver.INSTANCE.toDp(context, 0.0F);
        this.chapTitleGap = StyleResolver.INSTANCE.toDp(context, 10.0F);
        this.progressTextSize = StyleResolver.INSTANCE.toDp(context, 18.0F);
        this.background = new ColorDrawable(Color.WHITE);
        this.textColor = Color.BLACK;
    }

    public final Paint getChapTitlePaint() { return chapTitlePaint; }

    public final Paint getTextPaint() { return textPaint; }

    public final Alignment2 getAlignment() { return alignment; }

    public final Drawable getBackground() { return background; }

    public final void setBackground(Drawable background) { this.background = background; }

    public final boolean isReady() { return ready; }

    public final float getViewWidth() { return viewWidth; }

    public final float getViewHeight() { return viewHeight; }

    public final float getChapTitleTextSize() { return chapTitlePaint.getTextSize(); }

    public final float getTextSize() { return textPaint.getTextSize(); }

    public final float getChapTitleWidth() { return chapTitleWidth; }

    public final float getChapTitleGap() { return chapTitleGap; }

    public final float getProgressGap() { return progressGap; }

    public final float getProgressTextSize() { return progressTextSize; }

    public final int getHeaderHeight() { return headerHeight; }

    public final int getPaddingTop() { return paddingTop; }

    public final int getPaddingBottom() { return paddingBottom; }

    public final int getPaddingLeft() { return paddingLeft; }

    public final int getPaddingRight() { return paddingRight; }

    public final int getHeaderPaddingTop() { return headerPaddingTop; }

    public final int getHeaderPaddingBottom() { return headerPaddingBottom; }

    public final int getHeaderPaddingLeft() { return headerPaddingLeft; }

    public final int getHeaderPaddingRight() { return headerPaddingRight; }

    public final int getFooterPaddingTop() { return footerPaddingTop; }

    public final int getFooterPaddingBottom() { return footerPaddingBottom; }

    public final int getFooterPaddingLeft() { return footerPaddingLeft; }

    public final int getFooterPaddingRight() { return footerPaddingRight; }

    public final int getProgressWidth() { return progressWidth; }

    public final int getClockWidth() { return clockWidth; }

    public final int getClockHeight() { return clockHeight; }

    public final int getQuitWidth() { return quitWidth; }

    public final int getQuitHeight() { return quitHeight; }

    public final int getProgressMargin() { return progressMargin; }

    public final int getClockMargin() { return clockMargin; }

    public final int getQuitMargin() { return quitMargin; }

    public final int getQuitPadding() { return quitPadding; }

    public final int getChapTitleMargin() { return chapTitleMargin; }

    public final int getFooterWidth() { return footerWidth; }

    public final float getMarginStart() { return marginStart; }

    public final float getMarginEnd() { return marginEnd; }

    /**
     * Stores the size and wakes every waiting thread; notifyAll must run while holding lock, or it
     * throws IllegalMonitorStateException.
     */
    public final void setViewSize(int w, int h) {
        synchronized (lock) {
            this.viewWidth = (float) w;
            this.viewHeight = (float) h;
            this.ready = true;
            lock.notifyAll();
        }
    }

    public final void waitUntilReady() {
        synchronized (lock) {
            // The while loop rechecks ready after each wakeup, so a spurious wakeup or an
            // unrelated notify sends the thread back to waiting.
            while (!ready) {
                try {
                    // An interruption arrives here as InterruptedException and is rethrown
                    // unchecked through sneakyThrow, which ends the wait.
                    lock.wait();
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }
        }
    }

    // Rethrows the throwable unchanged, without declaring or wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so javac accepts the throw without
        // a throws clause; the return type lets callers write throw sneakyThrow(t), so the
        // compiler sees that path end.
        throw (T) thrown;
    }

    public final void applyStyle(View v) {
        // The background applies to any view; text colours, the quit listener and paddings apply
        // only to a ReaderView.
        v.setBackground(background);
        if (v instanceof ReaderView) {
            applyTextStyle((ReaderView) v);
        }
    }

    /**
     * Uses one textColor for the chapter title, progress and clock, then sets paddings on the
     * reader view, its header and its footer; paints, alignment and size fields are not applied
     * here.
     */
    public final void applyTextStyle(ReaderView rv) {
        rv.getChapTitle().setTextColor(textColor);
        rv.getProgress().setTextColor(textColor);
        rv.getClock().setTextColor(textColor);
        View quitImgView = rv.getQuitImgView();
        View.OnClickListener l = quitClickListener;
        quitImgView.setOnClickListener(l);
        rv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        View header = rv.getHeader();
        header.setPadding(headerPaddingLeft, headerPaddingTop, headerPaddingRight, headerPaddingBottom);
        View footer = rv.getFooter();
        footer.setPadding(footerPaddingLeft, footerPaddingTop, footerPaddingRight, footerPaddingBottom);
    }

    /**
     * Setters only store values; applyStyle must run again for colour, listener or padding changes
     * to reach the view.
     */
    public final void setTextColor(int c) { this.textColor = c; }

    public final void setQuitClickListener(View.OnClickListener l) { this.quitClickListener = l; }

    /**
     * headerHeight starts from toPx of 72 and headerPaddingTop from toPx of 64; this setter
     * replaces only the height.
     */
    public final void setHeaderHeight(int height) { this.headerHeight = height; }

    public final void setPaddingBottom(int px) { this.paddingBottom = px; }

    public final void setPaddingTop(int px) { this.paddingTop = px; }

    public final void setPaddingLeft(int px) { this.paddingLeft = px; }

    public final void setPaddingRight(int px) { this.paddingRight = px; }

    public final void setProgressWidth(int px) { this.progressWidth = px; }

    public final void setProgressMargin(int px) { this.progressMargin = px; }

    public final void setClockWidth(int px) { this.clockWidth = px; }

    public final void setClockHeight(int px) { this.clockHeight = px; }

    public final void setClockMargin(int px) { this.clockMargin = px; }

    public final void setQuitWidth(int px) { this.quitWidth = px; }

    public final void setQuitHeight(int px) { this.quitHeight = px; }

    public final void setQuitMargin(int px) { this.quitMargin = px; }

    public final void setQuitPadding(int px) { this.quitPadding = px; }

    public final void setChapTitleMargin(int px) { this.chapTitleMargin = px; }

    public final void setProgressGap(float px) { this.progressGap = px; }

    public final void setChapTitleGapValue(float px) { this.chapTitleGap = px; }

    public final void setFooterWidth(int px) { this.footerWidth = px; }

    public final void setMarginStart(float px) { this.marginStart = px; }

    public final void setChapTitleWidth(float w) { this.chapTitleWidth = w; }

    public final void setAlignment(Alignment2 a) { this.alignment = a; }

    public final void setFooterPaddingTop(int px) { this.footerPaddingTop = px; }

    public final void setFooterPaddingBottom(int px) { this.footerPaddingBottom = px; }

    public final void setFooterPaddingLeft(int px) { this.footerPaddingLeft = px; }

    public final void setFooterPaddingRight(int px) { this.footerPaddingRight = px; }

    public final void setHeaderPaddingTop(int px) { this.headerPaddingTop = px; }

    public final void setHeaderPaddingBottom(int px) { this.headerPaddingBottom = px; }

    public final void setHeaderPaddingLeft(int px) { this.headerPaddingLeft = px; }

    public final void setHeaderPaddingRight(int px) { this.headerPaddingRight = px; }

    public final void setProgressTextSize(float sp) { this.progressTextSize = sp; }
}
