/*
 * Builds a page-curl animation: each touch update runs calcBezierPoints, updateClipPaths,
 * bendFrontMesh and updateFoldMesh in that order, and each step reads the shared point and path
 * fields the step before it wrote. The curve points bound three regions. frontPath shows the front
 * bitmap through a bent mesh, backPath shows the back bitmap flat, and foldPath shows the front
 * bitmap again through a mirrored mesh. draw paints those three layers, then the shadow wedges,
 * then the debug overlay when asked. setViewSize, setDownPoint and setBitmaps must come before the
 * first update or draw. Both scroll helpers feed a Scroller from touchPoint.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.widget.Scroller;

import java.util.Objects;

/**
 * 仿真翻頁動畫效果，基於貝塞爾曲線與網格變形
 */
public final class PageCurl implements PageAnimation {

    /**
     * Control, start and end points of the curve along the edge through downPoint.y;
     * calcBezierPoints rewrites all of them on every update.
     */
    public final PointF bezierStart1 = new PointF();
    public final PointF bezierEnd1 = new PointF();
    public final PointF bezierControl1 = new PointF();
    /**
     * Points of the second curve, on the vertical edge at downPoint.x; when isRightCorner is set,
     * it instead lies on the horizontal edge opposite the first curve.
     */
    public final PointF bezierStart2 = new PointF();
    public final PointF bezierEnd2 = new PointF();
    public final PointF bezierControl2 = new PointF();

    /**
     * Far corner of the fold. It takes one of three values: below touchPoint for a horizontal
     * drag, the intersection point when bezierEnd2 leaves the view, or bezierControl2 otherwise.
     */
    public final PointF cornerPoint = new PointF();

    /**
     * Built from m1/m2 and the control points; they are fold-triangle corners and anchors for the
     * front and fold shadows.
     */
    public final PointF bezierVertex1 = new PointF();
    public final PointF bezierVertex2 = new PointF();

    /*用户指尖点*/
    public final PointF touchPoint = new PointF();

    /*动画开始时用户指点起始点位置*/
    public final PointF downPoint = new PointF();

    /*用户指尖点与起始点的中点*/
    public final PointF middlePoint = new PointF();

    public final PointF m1 = new PointF();
    public final PointF m2 = new PointF();

    /*通过path获得表面翻起动画区域和基底层区域*/
    public final Path frontPath = new Path();
    /**
     * The whole view rectangle minus foldPath and frontPath, so pageB shows only where neither
     * layer covers it.
     */
    public final Path backPath = new Path();

    /**
     * Fold polygon with frontPath subtracted, so the mirrored mesh never paints over the front
     * layer.
     */
    public final Path foldPath = new Path();

    /**
     * Alpha 10 black, laid over the whole fold region in drawFoldShadow.
     */
    public final Paint foldPaint = new Paint() {
        {
            setColor(Color.argb(10, 0, 0, 0));
        }
    };

    /*view size*/
    public float viewWidth;
    public float viewHeight;

    /**
     * Set true when the second curve collapses (horizontal drag or bezierEnd2 outside the view);
     * both path builders then route through cornerPoint instead of the second curve.
     */
    public boolean isRightCorner;

    /**
     * pageA is the curled front page (used by both meshes); pageB is the page revealed underneath.
     */
    public Bitmap pageA;
    public Bitmap pageB;

    /**
     * Row-major 3x3 values for transformMatrix. Indices 2, 5, 6 and 7 stay 0 and index 8 stays 1;
     * only 0, 1, 3 and 4 are rewritten in updateFoldMesh.
     */
    public final float[] MATRIX_ARRAY_VALUES = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    public final Matrix transformMatrix = new Matrix();
    public int foldMeshWidth = 40;
    public int foldMeshHeight = 40;
    /**
     * Sized once at construction from the initial 40x40, which gives 41*41 = 1681 vertices and
     * 3362 floats. The mesh loops and drawBitmapMesh use the live width and height, so those must
     * not grow past 40 later.
     */
    public final int foldVertexCount = ((foldMeshWidth + 1) * (foldMeshHeight + 1));
    public final float[] foldMeshVerts = new float[foldVertexCount * 2];

    public int frontMeshWidth = 40;
    public int frontMeshHeight = 40;
    public final int frontVertexCount = ((frontMeshWidth + 1) * (frontMeshHeight + 1));
    public final float[] frontMeshVerts = new float[frontVertexCount * 2];

    /**
     * When true, draw ends with drawDebugInfo's labels and construction lines.
     */
    public boolean showTouchPoints;

    /**
     * Reused across frames; each shadow method resets its path, rebuilds it, and clips it before
     * filling.
     */
    public final Path startShadowPath = new Path();
    public final Path endShadowPath = new Path();
    public final Path backShadowPath = new Path();
    public final Path cornerShadowPath = new Path();
    /**
     * Shared by all three gradient shadows; each one installs its own LinearGradient right before
     * drawing.
     */
    public final Paint gradientPaint = new Paint() {
        {
            setAntiAlias(true);
            setStyle(Paint.Style.FILL);
        }
    };
    /**
     * Pixel width of the back and corner shadow wedges in drawBackShadow.
     */
    public float shadowSize = 20;
    /**
     * Back and corner shadows fade from alpha 60 black to fully transparent.
     */
    public final int shadowStartColor = Color.argb(60, 0, 0, 0);
    public final int shadowEndColor = Color.argb(0, 0, 0, 0);

    /**
     * The debug paints are built on first getValue through the supplier; getLinePaint and
     * getTextPaint cast the result to Paint.
     */
    public final LazyValue linePaint = LazyFactory.lazy(PageCurl::createLinePaint);

    public final LazyValue textPaint = LazyFactory.lazy(PageCurl::createTextPaint);

    public static Paint createTextPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        return paint;
    }

    public static Paint createLinePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        return paint;
    }

    /**
     * Rebuilds the three clip regions from the points calcBezierPoints just set, so it must run
     * after it. With downPoint (1080, 1920) and viewHeight 1920, viewHeight - downPoint.y is 0,
     * and the front outline closes along the top and left edges.
     */
    private void updateClipPaths() {
        frontPath.reset();
        frontPath.moveTo(bezierStart1.x, bezierStart1.y);
        frontPath.quadTo(bezierControl1.x, bezierControl1.y, bezierEnd1.x, bezierEnd1.y);

        // The outline goes from the end of the first curve straight to the lifted corner at
        // touchPoint.
        frontPath.lineTo(touchPoint.x, touchPoint.y);

        // With a collapsed second curve the outline runs through cornerPoint; otherwise it follows
        // the second curve back to its start on the vertical edge.
        if(isRightCorner) {
            frontPath.lineTo(cornerPoint.x, cornerPoint.y);
            frontPath.lineTo(0, viewHeight - downPoint.y);
            frontPath.lineTo(0, downPoint.y);
        } else {
            frontPath.lineTo(bezierEnd2.x, bezierEnd2.y);
            frontPath.quadTo(bezierControl2.x, bezierControl2.y, bezierStart2.x, bezierStart2.y);

            frontPath.lineTo(viewWidth, viewHeight - downPoint.y);
            frontPath.lineTo(0, viewHeight - downPoint.y);
            frontPath.lineTo(0, downPoint.y);
        }

        frontPath.close();

        foldPath.reset();
        foldPath.moveTo(bezierVertex1.x, bezierVertex1.y);

        if(isRightCorner) {
            foldPath.lineTo(bezierVertex2.x, bezierVertex2.y);
            foldPath.lineTo(cornerPoint.x, cornerPoint.y);
            foldPath.lineTo(touchPoint.x, touchPoint.y);
        } else {
            foldPath.lineTo(bezierEnd1.x, bezierEnd1.y);
            foldPath.lineTo(touchPoint.x, touchPoint.y);
            foldPath.lineTo(bezierEnd2.x, bezierEnd2.y);
            foldPath.lineTo(bezierVertex2.x, bezierVertex2.y);
            foldPath.lineTo(bezierVertex1.x, bezierVertex1.y);
        }

        foldPath.close();
        // Subtracting frontPath keeps the fold and front regions disjoint, so the two meshes of
        // the same bitmap don't overlap.
        foldPath.op(frontPath, Path.Op.DIFFERENCE);

        backPath.reset();
        backPath.moveTo(0, 0);
        backPath.lineTo(viewWidth, 0);
        backPath.lineTo(viewWidth, viewHeight);
        backPath.lineTo(0, viewHeight);

        backPath.close();
        backPath.op(foldPath, Path.Op.DIFFERENCE);
        backPath.op(frontPath, Path.Op.DIFFERENCE);
    }

    /**
     * Derives every curve point from downPoint, touchPoint and the view size. It can rewrite
     * touchPoint itself, so after an update the stored touch may differ from the coordinates
     * passed in.
     */
    private void calcBezierPoints() {
        // Nudges the touch one pixel left when it is vertically aligned with downPoint, so the
        // drag direction always has a horizontal component.
        if(touchPoint.x == downPoint.x) {
            touchPoint.x = downPoint.x - 1;
        }

        PointF touchVector = new PointF(touchPoint.x, touchPoint.y);
        touchVector.offset(-downPoint.x, -downPoint.y);
        PointF direction = Vectors.Companion.normalize(touchVector);

        // middlePoint is the midpoint of the drag, which anchors the perpendicular described in
        // the comment below.
        Lines.midpoint(touchPoint, downPoint, middlePoint);

        /*
         * 求解控制点：
         * 设 k 为touchPoint与downPoint连线斜率，
         * 控制点为过middlePoint且垂直于该连线的直线与 y = downPoint.y 的交点
         */

        float px = downPoint.y - middlePoint.y;

        bezierControl1.x = middlePoint.x - px * Trig.slope(direction);
        bezierControl1.y = downPoint.y;

        // Moves half the control-to-downPoint distance past the control point. With downPoint.x
        // 1000 and control 600, the start is 600 - (1000 - 600) / 2 = 400.
        bezierStart1.x = bezierControl1.x - (downPoint.x - bezierControl1.x) / 2;
        bezierStart1.y = downPoint.y;

        // bezierStart1 超出屏幕左侧时，按比例收回 touchPoint
        if(touchPoint.x > 0 && bezierStart1.x < 0) {
            // Scales the drag down along its own direction so the curve start comes back near x =
            // 0. With viewWidth 1000, start -250, downPoint.x 1000 and touch.x 100: width is 1250,
            // the difference is 900, offsetX is 720, and touch.x becomes 280.
            float width = viewWidth - bezierStart1.x;
            float sqrt = Math.abs(downPoint.x - touchPoint.x);
            float offsetX = viewWidth * sqrt / width;
            touchPoint.x = Math.abs(downPoint.x - offsetX);
            // Scales the y offset by the same factor as x, which keeps the drag direction
            // unchanged.
            float offsetY = offsetX * Math.abs(downPoint.y - touchPoint.y) / sqrt;
            touchPoint.y = Math.abs(downPoint.y - offsetY);

            // Direction, midpoint, control and start are recomputed from the adjusted touch, using
            // the same formulas as above.
            touchVector = new PointF(touchPoint.x, touchPoint.y);
            touchVector.offset(-downPoint.x, -downPoint.y);
            direction = Vectors.Companion.normalize(touchVector);

            Lines.midpoint(touchPoint, downPoint, middlePoint);
            bezierControl1.x = middlePoint.x - (downPoint.y - middlePoint.y) * Trig.slope(direction);

            bezierStart1.x = bezierControl1.x - (downPoint.x - bezierControl1.x) / 2;
            // A start just below zero (within 0.01) is treated as float error and snapped to the
            // view edge.
            if(bezierStart1.x < 0 && -bezierStart1.x < 0.01) {
                bezierStart1.x = 0;
            }
        }

        Lines.midpoint(bezierControl1, touchPoint, bezierEnd1);

        PointF delta = Vectors.Companion.perpendicular(Trig.copy(direction));

        // Zero slope means the drag is horizontal. The second curve becomes the first mirrored
        // onto the opposite horizontal edge, and its end collapses onto its start.
        if (Trig.slope(direction) == 0) {
            bezierControl2.x = bezierControl1.x; // 不移动
            bezierControl2.y = viewHeight - bezierControl1.y; // 换侧即可

            bezierStart2.x = bezierStart1.x;
            bezierStart2.y = viewHeight - bezierControl1.y;

            bezierEnd2.x = bezierStart2.x;
            bezierEnd2.y = bezierStart2.y;

            isRightCorner = true;

            cornerPoint.x = touchPoint.x;
            cornerPoint.y = bezierControl2.y;
        } else {
            // Otherwise the second control point sits on the vertical line through downPoint,
            // where the perpendicular from middlePoint meets it.
            bezierControl2.x = downPoint.x;
            bezierControl2.y = middlePoint.y + (downPoint.x - middlePoint.x) * Trig.slope(delta);

            Lines.midpoint(bezierControl2, touchPoint, bezierEnd2);

            // An end point above or below the view means the second curve would leave the screen,
            // so the fold is redrawn against the opposite horizontal edge instead.
            if (bezierEnd2.y < 0 || bezierEnd2.y > viewHeight) {
                // These two points span the view width at y = viewHeight - bezierControl1.y, the
                // horizontal edge opposite the first curve.
                PointF cornerCo1 = new PointF();
                cornerCo1.x = 0;
                cornerCo1.y = viewHeight - bezierControl1.y;

                PointF cornerCo2 = new PointF();
                cornerCo2.x = viewWidth;
                cornerCo2.y = viewHeight - bezierControl1.y;

                // cornerPoint is taken from that edge line and the line through touchPoint and
                // bezierControl2.
                Lines.intersection(cornerCo1, cornerCo2, touchPoint, bezierControl2, cornerPoint);

                // bezierEnd2 超出屏幕时，水平平移控制点与起始点
                float xOffset = viewHeight / Trig.slope(delta);
                // The shift sign depends on which horizontal edge the drag starts from: it is
                // negated unless downPoint.y is 0.
                if (downPoint.y != 0) {
                    xOffset = -(xOffset);
                }
                //设置控制点与起始点
                bezierControl2.x = bezierControl1.x + xOffset;
                // The second curve becomes a copy of the first, shifted by xOffset onto the
                // opposite edge, and its end collapses onto its start as in the horizontal case.
                bezierControl2.y = viewHeight - bezierControl1.y;

                bezierStart2.x = bezierStart1.x + xOffset;
                bezierStart2.y = viewHeight - bezierControl1.y;

                bezierEnd2.x = bezierStart2.x;
                bezierEnd2.y = bezierStart2.y;

                isRightCorner = true;
            } else {
                cornerPoint.x = bezierControl2.x;
                cornerPoint.y = bezierControl2.y;

                bezierStart2.x = downPoint.x;
                // Same half-step rule as bezierStart1, applied vertically: start2.y = control2.y -
                // (downPoint.y - control2.y) / 2.
                bezierStart2.y = bezierControl2.y - (downPoint.y - bezierControl2.y) / 2;

                isRightCorner = false;
            }
        }

        // m1/m2 and the vertices are derived from each curve's start, end and control; the shadow
        // and fold geometry depend on them.
        Lines.midpoint(bezierStart1, bezierEnd1, m1);
        Lines.midpoint(bezierStart2, bezierEnd2, m2);

        Lines.midpoint(m1, bezierControl1, bezierVertex1);
        Lines.midpoint(m2, bezierControl2, bezierVertex2);
    }

    /**
     * Starts from a fresh uniform grid every call, so the repeat call from draw yields the same
     * vertices. It then bends vertices beyond a band of the page around a cylinder whose axis runs
     * from touchPoint toward downPoint.
     */
    private void bendFrontMesh() {
        // 重置网格为均匀分布
        for(int i = 0, vertex = 0; i <= frontMeshHeight; ++i) {
            float y0 = viewHeight * i / frontMeshHeight;
            for(int j = 0; j <= frontMeshWidth; ++j) {
                float x0 = viewWidth * j / frontMeshWidth;

                frontMeshVerts[vertex * 2] = x0;
                frontMeshVerts[vertex * 2 + 1] = y0;

                vertex++;
            }
        }

        float dx = downPoint.x - touchPoint.x;
        float dy = downPoint.y - touchPoint.y;

        float bezierVertexDistance = (float) Math.hypot(dx, dy);
        // (cos, sin) is the unit vector from touchPoint to downPoint; projections on it measure
        // how far a vertex is past bezierEnd1.
        float cos = dx / bezierVertexDistance;
        float sin = dy / bezierVertexDistance;
        float bendStartX = bezierEnd1.x;
        float bendStartY = bezierEnd1.y;
        float beelLineDistance2 = Math
                .abs((touchPoint.x - bezierVertex1.x) * cos + (touchPoint.y - bezierVertex1.y) * sin);
        float changeLineDistance = Math
                .abs((bezierEnd1.x - bezierVertex1.x) * cos + (bezierEnd1.y - bezierVertex1.y) * sin);
        // Band width w = (drag length - projected touch distance * pi/2) / (pi/2);
        // noCurveEdgeWidth is the flat stretch before the band begins.
        float curveEdgeWidth = (bezierVertexDistance - beelLineDistance2 * (float) (Math.PI / 2))
                / (float) (Math.PI / 2);
        float noCurveEdgeWidth = changeLineDistance - curveEdgeWidth;
        int index = 0;
        float tmpX0, originalY0, cX, cY, rotationX, rotationY;

        for(int i = index, len = frontMeshVerts.length - 1; i < len; i += 2) {
            // In this loop originalY0 holds a vertex x and cX holds its y.
            originalY0 = frontMeshVerts[i];
            cX = frontMeshVerts[i + 1];
            tmpX0 = (originalY0 - bendStartX);
            cY = cX - bendStartY;

            // 通过线性组合计算向量 (tmpX0, cY) 在旋转轴上的投影坐标
            rotationX = tmpX0 * cos + cY * sin;

            // 通过线性组合计算向量 (tmpX0, cY) 与旋转轴之间的符号距离
            rotationY = -tmpX0 * sin + cY * cos;

            // Vertices that have not reached the curved band keep their grid position.
            if (rotationX < noCurveEdgeWidth) {
                continue;
            }

            // Within a quarter turn, distance t along the band maps to n + w*sin(t/w). Beyond it,
            // the remainder shifts by w - w*pi/2. Both branches meet at n + w when t = w*pi/2, so
            // there is no seam.
            if ((rotationX - noCurveEdgeWidth) / curveEdgeWidth < Math.PI / 2) {
                rotationX = (noCurveEdgeWidth + ((float) Math.sin((rotationX - noCurveEdgeWidth) / curveEdgeWidth) * curveEdgeWidth));
            } else {
                rotationX = rotationX - (float) (Math.PI / 2) * curveEdgeWidth + curveEdgeWidth;
            }

            // Rotates the bent (along, across) coordinates back into view space around bezierEnd1.
            frontMeshVerts[i] = rotationX * cos + bendStartX - rotationY * sin;
            frontMeshVerts[i + 1] = rotationX * sin + bendStartY + rotationY * cos;
        }
    }

    /**
     * Produces the mesh for the fold's back face. It curls a fresh grid around the
     * downPoint-to-touch axis, then mirrors every vertex across the line through both control
     * points.
     */
    private void updateFoldMesh() {
        float dx = bezierControl2.x - bezierControl1.x;
        float dy = bezierControl2.y - bezierControl1.y;

        float bezierControlDistance = (float) Math.hypot(dx, dy);
        float cos = (bezierControl2.x - bezierControl1.x) / bezierControlDistance;
        float sin = (bezierControl2.y - bezierControl1.y) / bezierControlDistance;

        // The values form a reflection across a line with direction (cos, sin): [2c²-1, 2cs; 2cs,
        // 1-2c²]. The translations on either side make the line pass through bezierControl1.
        MATRIX_ARRAY_VALUES[0] = -(1 - 2 * cos * cos);
        MATRIX_ARRAY_VALUES[1] = MATRIX_ARRAY_VALUES[3] = 2 * cos * sin;
        MATRIX_ARRAY_VALUES[4] = 1 - 2 * cos * cos;

        transformMatrix.reset();
        transformMatrix.setValues(MATRIX_ARRAY_VALUES);
        transformMatrix.preTranslate(-bezierControl1.x, -bezierControl1.y);
        transformMatrix.postTranslate(bezierControl1.x, bezierControl1.y);
        for(int i = 0, originalY0 = 0; i <= foldMeshHeight; ++i) {
            float y0 = viewHeight * i / foldMeshHeight;
            for(int j = 0; j <= foldMeshWidth; ++j) {
                float x1 = viewWidth * j / foldMeshWidth;

                foldMeshVerts[originalY0 * 2] = x1;
                foldMeshVerts[originalY0 * 2 + 1] = y0;

                originalY0++;
            }
        }
        dx = touchPoint.x - downPoint.x;
        dy = touchPoint.y - downPoint.y;

        float originalFlipX3 = (float) Math.hypot(dx, dy);
        // Here the unit vector points from downPoint toward touchPoint, the opposite of
        // bendFrontMesh, and distances are measured from downPoint.
        cos = dx / originalFlipX3;
        sin = dy / originalFlipX3;

        float originalX0 = downPoint.x;
        float originalY0 = downPoint.y;

        float originalFlipX = Math
                .abs((touchPoint.x - bezierVertex1.x) * cos + (touchPoint.y - bezierVertex1.y) * sin);

        float tmpX0, tmpY0, cX, cY, rotationX, rotationY;
        for(int i = 0, len = foldMeshVerts.length - 1; i < len; i += 2) {
            tmpX0 = foldMeshVerts[i];
            tmpY0 = foldMeshVerts[i + 1];
            cX = tmpX0 - originalX0;
            cY = tmpY0 - originalY0;

            // 通过线性组合计算向量 (cX, cY) 在旋转轴上的投影坐标
            rotationX = cX * cos + cY * sin;

            // 通过线性组合计算向量 (cX, cY) 与旋转轴之间的符号距离
            rotationY = -cX * sin + cY * cos;

            float flipX = rotationX;
            // Same sine wrap as the front mesh, but with no flat band: every vertex under a
            // quarter turn of radius originalFlipX is curled, and the rest shifts linearly,
            // continuous at pi/2.
            if ((flipX / originalFlipX) < (Math.PI / 2)) {
                rotationX = (originalFlipX * (float) Math.sin(flipX / originalFlipX));
            } else {
                rotationX = flipX - (float) (Math.PI / 2) * originalFlipX + originalFlipX;
            }

            foldMeshVerts[i] = rotationX * cos + originalX0 - rotationY * sin;
            foldMeshVerts[i + 1] = rotationX * sin + originalY0 + rotationY * cos;
        }

        // A second pass applies the reflection after the curl, so the mirrored mesh matches the
        // fold's back face.
        for(int i = 0, len = foldMeshVerts.length - 1; i < len; i += 2) {
            tmpX0 = foldMeshVerts[i];
            tmpY0 = foldMeshVerts[i + 1];
            float[] tmpPoint = new float[]{
                    tmpX0, tmpY0
            };

            transformMatrix.mapPoints(tmpPoint);

            foldMeshVerts[i] = tmpPoint[0];
            foldMeshVerts[i + 1] = tmpPoint[1];
        }
    }

    /**
     * Labels are drawn 60 px left of their points (except m1/m2); the lines show the drag, the
     * control chord, the touch edges and the vertex chord.
     */
    private void drawDebugInfo(Canvas canvas) {
        canvas.drawText("touchPoint", touchPoint.x - 60, touchPoint.y, getTextPaint());
        canvas.drawText("middlePoint", middlePoint.x - 60, middlePoint.y, getTextPaint());
        canvas.drawText("bezierStart1", bezierStart1.x - 60, bezierStart1.y, getTextPaint());
        canvas.drawText("bezierControl1", bezierControl1.x - 60, bezierControl1.y, getTextPaint());
        canvas.drawText("bezierEnd1", bezierEnd1.x - 60, bezierEnd1.y, getTextPaint());

        canvas.drawText("bezierStart2", bezierStart2.x - 60, bezierStart2.y, getTextPaint());
        canvas.drawText("bezierControl2", bezierControl2.x - 60, bezierControl2.y, getTextPaint());
        canvas.drawText("bezierEnd2", bezierEnd2.x - 60, bezierEnd2.y, getTextPaint());
        canvas.drawText("m1", m1.x, m1.y, getTextPaint());
        canvas.drawText("m2", m2.x, m2.y, getTextPaint());
        canvas.drawText("bezierVertex1", bezierVertex1.x - 60, bezierVertex1.y, getTextPaint());
        canvas.drawText("bezierVertex2", bezierVertex2.x - 60, bezierVertex2.y, getTextPaint());

        canvas.drawLine(downPoint.x, downPoint.y, touchPoint.x, touchPoint.y, getLinePaint());
        canvas.drawLine(bezierControl1.x, bezierControl1.y, bezierControl2.x, bezierControl2.y, getLinePaint());

        canvas.drawLine(bezierControl1.x, bezierControl1.y, touchPoint.x, touchPoint.y, getLinePaint());
        canvas.drawLine(bezierControl2.x, bezierControl2.y, touchPoint.x, touchPoint.y, getLinePaint());
        canvas.drawLine(cornerPoint.x, cornerPoint.y, touchPoint.x, touchPoint.y, getLinePaint());

        canvas.drawLine(bezierStart1.x, bezierStart1.y, bezierStart2.x, bezierStart2.y, getLinePaint());
        canvas.drawLine(bezierVertex1.x, bezierVertex1.y, bezierVertex2.x, bezierVertex2.y, getLinePaint());
        canvas.drawLine(m1.x, m1.y, bezierControl1.x, bezierControl1.y, getLinePaint());
        canvas.drawLine(m2.x, m2.y, bezierControl2.x, bezierControl2.y, getLinePaint());
    }

    /**
     * The order is required: the paths and both meshes read points set by calcBezierPoints, and
     * the meshes also use the vertices.
     */
    @Override
    public void updateTouchPoint(float x, float y) {
        this.touchPoint.x = x;
        this.touchPoint.y = y;
        calcBezierPoints();
        updateClipPaths();
        bendFrontMesh();
        updateFoldMesh();
    }

    /**
     * Animates from the current touch back to downPoint; deltas are truncated to int, so the end
     * can be off by under a pixel.
     */
    @Override
    public void startBackScroll(Scroller scroller, int duration) {
        scroller.startScroll(
                (int)touchPoint.x,
                (int)touchPoint.y,
                (int)(-touchPoint.x + downPoint.x),
                (int)(-touchPoint.y + downPoint.y),
                duration
        );
    }

    /**
     * Animates x to -downPoint.x, one page width past the left edge when downPoint.x equals the
     * view width, and y back to downPoint.y. With down (1080, 1920) and touch (500, 1500), dx is
     * -1580 and dy is 420.
     */
    @Override
    public void startForwardScroll(Scroller scroller, final int duration) {
        scroller.startScroll(
                (int)touchPoint.x,
                (int)touchPoint.y,
                (int)(-touchPoint.x - downPoint.x),
                (int)(-touchPoint.y + downPoint.y),
                duration
        );
    }

    /**
     * Each layer restores its own save in finally, so one clip never leaks into the next layer
     * even if getFrontPage or getBackPage throws.
     */
    @Override
    public void draw(Canvas canvas) {
        int frontSave = canvas.save();
        canvas.clipPath(frontPath);
        try {
            // Rebuilt here as well, so the front mesh matches the current points even when fields
            // were changed without updateTouchPoint.
            bendFrontMesh();
            canvas.drawBitmapMesh(
                    getFrontPage(),
                    frontMeshWidth,
                    frontMeshHeight,
                    frontMeshVerts,
                    0,
                    null,
                    0,
                    null
            );
        } finally {
            canvas.restoreToCount(frontSave);
        }

        int backSave = canvas.save();
        canvas.clipPath(backPath);
        try {
            canvas.drawBitmap(getBackPage(), 0, 0, null);
        } finally {
            canvas.restoreToCount(backSave);
        }

        int foldSave = canvas.save();
        canvas.clipPath(foldPath);
        try {
            canvas.drawBitmapMesh(
                    getFrontPage(),
                    foldMeshWidth,
                    foldMeshHeight,
                    foldMeshVerts,
                    0,
                    null,
                    0,
                    null
            );
        } finally {
            canvas.restoreToCount(foldSave);
        }

        // Shadows go on last, over all three page layers.
        drawShadows(canvas);

        if(showTouchPoints) {
            drawDebugInfo(canvas);
        }
    }

    /**
     * After release, draw throws NullPointerException from requireNonNull until setBitmaps runs
     * again.
     */
    @Override
    public void release() {
        pageA = null;
        pageB = null;
    }

    /**
     * b1 is the page being curled (front and fold); b2 is the page revealed behind it.
     */
    @Override
    public void setBitmaps(Bitmap b1, Bitmap b2) {
        pageA = b1;
        pageB = b2;
    }

    /**
     * Draws two wedges, each shadowSize wide and clipped to the front region. One runs along the
     * bezierControl1-touchPoint edge and the other along the cornerPoint-touchPoint edge, both
     * fading from the edge outward.
     */
    public final void drawBackShadow(Canvas canvas) {
        PointF controlVector = new PointF(touchPoint.x, touchPoint.y);
        controlVector.offset(-bezierControl1.x, -bezierControl1.y);
        PointF rotation = Vectors.Companion.normalize(controlVector);

        // The edge's direction is taken from the second fold corner, whichever of cornerPoint or
        // bezierControl2 is active, toward touchPoint.
        PointF touchCo = (isRightCorner)
                ? cornerPoint
                : bezierControl2;

        PointF cornerVector = new PointF(touchPoint.x, touchPoint.y);
        cornerVector.offset(-touchCo.x, -touchCo.y);
        PointF cr = Vectors.Companion.normalize(cornerVector);

        PointF dispVector = new PointF(cr.x * shadowSize, cr.y * shadowSize);
        // The locals bezierControl1, touchPoint and cornerPoint shadow the fields as offset
        // copies; the this.-qualified names are the unshifted originals.
        PointF bezierControl1 = new PointF(this.bezierControl1.x, this.bezierControl1.y);
        bezierControl1.offset(dispVector.x, dispVector.y);
        PointF touchPoint = new PointF(this.touchPoint.x, this.touchPoint.y);
        touchPoint.offset(dispVector.x, dispVector.y);
        float sqrt2 = (float) Math.sqrt(2);
        // The corner copy is pushed sqrt(2) * shadowSize along the control-to-touch direction so
        // the wedge reaches diagonally past the tip.
        PointF diagonal = new PointF(rotation.x * sqrt2, rotation.y * sqrt2);
        PointF diagonalDisp = new PointF(diagonal.x * shadowSize, diagonal.y * shadowSize);
        PointF cornerPoint = new PointF(touchPoint.x, touchPoint.y);
        cornerPoint.offset(diagonalDisp.x, diagonalDisp.y);

        backShadowPath.reset();
        backShadowPath.moveTo(this.bezierControl1.x, this.bezierControl1.y);
        backShadowPath.lineTo(this.touchPoint.x, this.touchPoint.y);
        backShadowPath.lineTo(cornerPoint.x, cornerPoint.y);
        backShadowPath.lineTo(bezierControl1.x, bezierControl1.y);
        backShadowPath.close();
        backShadowPath.op(frontPath, Path.Op.INTERSECT);

        gradientPaint.setShader(new LinearGradient(
                this.bezierControl1.x, this.bezierControl1.y,
                bezierControl1.x, bezierControl1.y,
                shadowStartColor, shadowEndColor,
                Shader.TileMode.CLAMP));
        canvas.drawPath(backShadowPath, gradientPaint);

        // The corner wedge extends shadowSize along the control-to-touch direction from the real
        // cornerPoint.
        dispVector = new PointF(rotation.x * shadowSize, rotation.y * shadowSize);

        PointF cornerEnd = new PointF(this.cornerPoint.x, this.cornerPoint.y);
        cornerEnd.offset(dispVector.x, dispVector.y);

        cornerShadowPath.reset();
        cornerShadowPath.moveTo(this.cornerPoint.x, this.cornerPoint.y);
        cornerShadowPath.lineTo(this.touchPoint.x, this.touchPoint.y);
        cornerShadowPath.lineTo(cornerPoint.x, cornerPoint.y);
        cornerShadowPath.lineTo(cornerEnd.x, cornerEnd.y);
        cornerShadowPath.close();
        cornerShadowPath.op(frontPath, Path.Op.INTERSECT);

        gradientPaint.setShader(new LinearGradient(
                this.cornerPoint.x, this.cornerPoint.y,
                cornerEnd.x, cornerEnd.y,
                shadowStartColor, shadowEndColor,
                Shader.TileMode.CLAMP));
        canvas.drawPath(cornerShadowPath, gradientPaint);
    }

    /**
     * Casts a dark-to-clear band (alpha 160 to 0) from the bezierStart1-bezierStart2 line onto the
     * revealed page, clipped to backPath.
     */
    public final void drawFrontShadow(Canvas canvas) {
        PointF vectorRawClone = new PointF(bezierVertex1.x, bezierVertex1.y);
        vectorRawClone.offset(-m1.x, -m1.y);

        PointF direction = Vectors.Companion.normalize(Trig.copy(vectorRawClone));
        // middlePointClone is the vertex1-minus-m1 vector lengthened by 50 px; it translates the
        // fold base into the far side of the band.
        PointF dispVector = new PointF(direction.x * 50, direction.y * 50);
        PointF middlePointClone = new PointF(vectorRawClone.x, vectorRawClone.y);
        middlePointClone.offset(dispVector.x, dispVector.y);
        PointF refCo = Trig.copy(bezierStart2);

        // With a collapsed second curve, bezierStart2 is moved 50 px perpendicular to the band
        // direction, and the sign depends on which horizontal edge downPoint is on.
        if(isRightCorner) {
            int rotation = (downPoint.y == 0) ? -1 : 1;
            refCo.x = refCo.x + (direction.y * 50 * rotation);
            refCo.y = refCo.y - (direction.x * 50 * rotation);
        }

        PointF bezierStart1Clone = new PointF(bezierStart1.x, bezierStart1.y);
        bezierStart1Clone.offset(middlePointClone.x, middlePointClone.y);
        PointF refCoClone = new PointF(refCo.x, refCo.y);
        refCoClone.offset(middlePointClone.x, middlePointClone.y);

        startShadowPath.reset();
        startShadowPath.moveTo(bezierStart1.x, bezierStart1.y);
        startShadowPath.lineTo(bezierStart1Clone.x, bezierStart1Clone.y);
        startShadowPath.lineTo(refCoClone.x, refCoClone.y);
        startShadowPath.lineTo(refCo.x, refCo.y);
        startShadowPath.close();
        startShadowPath.op(backPath, Path.Op.INTERSECT);

        gradientPaint.setShader(new LinearGradient(
                bezierStart1.x, bezierStart1.y,
                bezierStart1Clone.x, bezierStart1Clone.y,
                Color.argb(160, 0, 0, 0), Color.argb(0, 0, 0, 0),
                Shader.TileMode.CLAMP));

        canvas.drawPath(startShadowPath, gradientPaint);
    }

    /**
     * Tints the whole fold, then adds a 60 px fade (alpha 40 to 0) running from the
     * vertex1-vertex2 line toward m1, clipped to the fold.
     */
    public final void drawFoldShadow(Canvas canvas) {
        canvas.drawPath(foldPath, foldPaint);

        PointF vectorRawClone = new PointF(bezierVertex1.x, bezierVertex1.y);
        vectorRawClone.offset(-m1.x, -m1.y);

        PointF dispVector = Vectors.Companion.normalize(vectorRawClone);
        dispVector = new PointF(dispVector.x * 60, dispVector.y * 60);
        PointF refCo1 = new PointF(bezierVertex1.x, bezierVertex1.y);
        refCo1.offset(-dispVector.x, -dispVector.y);
        PointF refCo2 = new PointF(bezierVertex2.x, bezierVertex2.y);
        refCo2.offset(-dispVector.x, -dispVector.y);

        endShadowPath.reset();
        endShadowPath.moveTo(bezierVertex1.x, bezierVertex1.y);
        endShadowPath.lineTo(bezierVertex2.x, bezierVertex2.y);
        endShadowPath.lineTo(refCo2.x, refCo2.y);
        endShadowPath.lineTo(refCo1.x, refCo1.y);
        endShadowPath.close();
        endShadowPath.op(foldPath, Path.Op.INTERSECT);
        gradientPaint.setShader(new LinearGradient(
                bezierVertex1.x, bezierVertex1.y,
                refCo1.x, refCo1.y,
                Color.argb(40, 0, 0, 0), Color.argb(0, 0, 0, 0),
                Shader.TileMode.CLAMP));
        canvas.drawPath(endShadowPath, gradientPaint);
    }

    /**
     * Back shadows first, then the front-edge band, then the fold tint and crease, so later layers
     * paint over earlier ones.
     */
    public final void drawShadows(Canvas canvas) {
        drawBackShadow(canvas);
        drawFrontShadow(canvas);
        drawFoldShadow(canvas);
    }

    /**
     * Throws NullPointerException when no front bitmap is set.
     */
    private Bitmap getFrontPage() {
        return Objects.requireNonNull(this.pageA);
    }

    private Bitmap getBackPage() {
        return Objects.requireNonNull(this.pageB);
    }

    private Paint getTextPaint() {
        return (Paint) textPaint.getValue();
    }

    private Paint getLinePaint() {
        return (Paint) linePaint.getValue();
    }

    /**
     * Needed before updates: the mesh grids, backPath and the mirrored edges all scale with these
     * values.
     */
    @Override
    public void setViewSize(float w, float h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Fixes the drag origin for later updates; it recomputes nothing until updateTouchPoint runs.
     */
    @Override
    public void setDownPoint(float x, float y) {
        this.downPoint.x = x;
        this.downPoint.y = y;
    }

    /**
     * Delegates to the default implementation held by PageAnimation.DefaultImpls.
     */
    @Override
    public void destory() {
        PageAnimation.DefaultImpls.destory(this);
    }
}
