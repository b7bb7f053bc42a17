/*
 * Lets the user reshape a bitmap by dragging brushes over a grid of mesh vertices that
 * Canvas.drawBitmapMesh stretches the image across. setWarpBitmap copies the image and builds the
 * grid. Each touch is mapped from view to bitmap coordinates and handed to one of four brush
 * routines chosen by mode, which move nearby vertices before the view redraws. drawWarp fits the
 * warped mesh into the view, blacks out the margins and can overlay the grid, or renders the mesh
 * into warpBitmap for getWarpBitmap. Animators grow or shrink a green ring around the touch for
 * the pinch and attract brushes.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WarpView extends View {
    /**
     * Set by the animator listeners while the ring animates; onDraw keeps redrawing and drawing
     * the ring while it is true.
     */
    public boolean animating = false;
    /**
     * Cells per side used by buildGrid to space the vertices; setupMesh sets it to meshWidth.
     */
    float cellCount = 0;
    /**
     * Reused scratch rectangle for the four margin bars in drawWarp, so no rectangle is allocated
     * per frame.
     */
    RectF dirtyRect;
    private Paint fillPaint;
    /**
     * Flat x,y pairs of every vertex in bitmap coordinates, the array that drawBitmapMesh actually
     * renders.
     */
    private float[] gridPoints;
    private Paint gridPaint;
    private Paint circlePaint;
    private Paint clearPaint;
    private float offsetX;
    private float offsetY;
    private float scale;
    /**
     * Ring radius in bitmap units, written by the animator update listeners and read in onDraw.
     */
    int radius;
    /**
     * Last touch in bitmap coordinates, where onDraw centres the ring.
     */
    float touchX;
    float touchY;
    private int meshHeight;
    private int meshWidth;
    private int rowStride;
    private Bitmap sourceBitmap;
    public boolean showGrid;
    /**
     * Recent touch positions of the current stroke, at most 10, which smearPoints uses to work out
     * the drag direction.
     */
    private List<PointF> touchPoints;
    private int vertexCount;
    private Matrix warpMatrix;
    private Bitmap warpBitmap;
    /**
     * Undeformed vertex positions kept from buildGrid so relaxToOriginal can pull vertices back
     * toward them.
     */
    private float[] originalPoints;
    /**
     * After buildGrid this is the same array as gridPoints, so brush edits show up directly in the
     * drawn mesh. It stays null until a bitmap is set, which makes every brush return early.
     */
    private float[] deformedPoints;
    /**
     * Brush selector: 0 attract, 1 pinch, 2 smear, 3 relax; any other value moves nothing.
     */
    private int mode;
    public WarpView(Context context) {
        super(context);
        // A 1080-pixel-wide screen gives 180 cells per side. The grid is not built yet (buildNow
        // false) because no bitmap exists, and mode 2 makes smear the default brush.
        int cells = OptionActivity.screenWidth / 6;
        this.setupMesh(cells, cells, false, 2);
    }

    public WarpView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        int cells = OptionActivity.screenWidth / 6;
        this.setupMesh(cells, cells, false, 2);
    }

    public WarpView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        int cells = OptionActivity.screenWidth / 6;
        this.setupMesh(cells, cells, false, 2);
    }

    /**
     * Places the vertices evenly over the bitmap. With a 900-pixel-wide bitmap and cellCount 180,
     * column j sits at x = j * 5, so column 180 lands on the right edge at 900.
     */
    private void buildGrid() {
        int bitmapWidth = this.sourceBitmap.getWidth();
        int bitmapHeight = this.sourceBitmap.getHeight();
        int vertex = 0;
        for (int i = 0; i <= this.meshWidth; ++i) {
            float y = (float)i * bitmapHeight / this.cellCount;
            for (int j = 0; j <= this.meshWidth; ++j) {
                float x = (float)j * bitmapWidth / this.cellCount;
                WarpView.setMeshPoint(this.gridPoints, vertex, x, y);
                // The same positions go into originalPoints so the relax brush has a rest position
                // to return to.
                WarpView.setMeshPoint(this.originalPoints, vertex, x, y);
                ++vertex;
                this.deformedPoints = this.gridPoints;
            }
        }
    }

    /**
     * Besides creating the paints, this rebuilds the grid, so calling it through reset discards
     * every deformation.
     */
    private void initPaints() {
        this.setFocusable(true);
        this.gridPaint = new Paint();
        this.gridPaint.setStrokeWidth(1.0f);
        this.gridPaint.setColor(Color.BLACK);
        this.gridPaint.setStrokeCap(Paint.Cap.ROUND);
        this.gridPaint.setStrokeJoin(Paint.Join.ROUND);
        this.clearPaint = new Paint();
        this.clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode is set, but drawWarp only checks this paint for null, as a sign that setup
        // has run.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.fillPaint = new Paint();
        this.fillPaint.setColor(Color.BLACK);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.circlePaint = new Paint();
        this.circlePaint.setStrokeWidth(2.0f);
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setColor(Color.GREEN);
        this.circlePaint.setAntiAlias(true);

        this.buildGrid();
    }

    /**
     * Pushes vertices away from the touch point. A vertex 45 units left of the touch with
     * meshWidth 180 (radius 90) gets strength 0.5 and step 0.025, so it moves 45 * 0.025 = 1.125
     * units further left.
     */
    private void pinch(float touchX, float touchY) {
        float[] deformed = this.deformedPoints;
        if (deformed == null) {
            return;
        }
        int rowStride = this.rowStride;
        int meshWidth = this.meshWidth;
        // Starting at rowStride and stopping before rowStride * meshWidth skips the top and bottom
        // rows. The test on the next line skips the first and last vertex of each row, so the
        // image border stays fixed.
        for (int i = rowStride; i < rowStride * meshWidth; i += 2) {
            int rowIndex = i % rowStride;
            if (rowIndex == 0 || rowIndex == meshWidth + this.meshHeight) continue;
            float xi = deformed[i];
            float yi = deformed[i + 1];
            float dx = touchX - xi;
            float dy = touchY - yi;
            double dist = Math.sqrt(dx * dx + dy * dy);
            // Integer division, so with meshWidth 181 the radius is 90, not 90.5. Vertices at or
            // beyond this distance get strength 0 and do not move.
            double radius = meshWidth / 2;
            float strength = (float)(1.0 - dist / radius);
            if (strength < 0.0f) {
                strength = 0.0f;
            }
            float step = strength * 0.05f;
            deformed[i] = xi - dx * step;
            deformed[i + 1] = yi - dy * step;
        }
    }

    /**
     * Passing buildNow = true builds the grid immediately, which needs sourceBitmap to be set
     * already.
     */
    public void setupMesh(int meshWidth, int meshHeight, boolean buildNow, int mode) {
        // Clearing every array first means the brushes see deformedPoints as null until buildGrid
        // runs again.
        this.cellCount = meshWidth;
        this.gridPoints = null;
        this.originalPoints = null;
        this.deformedPoints = null;
        this.touchPoints = null;
        this.warpMatrix = null;
        this.dirtyRect = null;
        this.meshWidth = meshWidth;
        this.meshHeight = meshHeight;
        // For a square mesh this is the floats per row: (meshWidth + 1) vertices times x and y.
        // With meshWidth = 180 that is 362. The brush loops rely on it to find row starts.
        this.rowStride = this.meshWidth + 1 + this.meshHeight + 1;
        // With meshWidth and meshHeight both 180 that is 181 * 181 = 32761 vertices, and 65522
        // floats in each point array.
        this.vertexCount = (this.meshWidth + 1) * (this.meshHeight + 1);
        this.mode = mode;
        this.showGrid = false;
        int coordinateCount = this.vertexCount * 2;
        this.gridPoints = new float[coordinateCount];
        this.originalPoints = new float[coordinateCount];
        // Starts as the identity and is not changed in this class, so mapping through it in
        // onTouchEvent leaves points unchanged.
        this.warpMatrix = new Matrix();
        this.scale = 1.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.dirtyRect = new RectF();
        this.touchPoints = new ArrayList<PointF>();
        if (buildNow) {
            this.buildGrid();
        }
    }

    public Bitmap getWarpBitmap() {
        return this.warpBitmap;
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Drawing happens after drawWarp has concatenated the fit matrix, so the ring is drawn in
        // bitmap coordinates like touchX, touchY and radius.
        this.drawWarp(canvas, false);
        if (animating) {
            canvas.drawCircle(this.touchX, this.touchY, (float) radius, this.circlePaint);
            // Invalidating from onDraw keeps frames coming while the ring animates.
            this.invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Clearing here stops a new stroke's smear from including points left
        // over from the previous stroke.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchPoints.clear();
        }
        // Undoes the fit transform from the last drawWarp: bitmap = (view - offset) / scale. With
        // scale 1.08 and offsetY 420, a touch at view y 960 maps to (960 - 420) / 1.08 = 500.
        float[] points = new float[]{
                motionEvent.getX() / this.scale + (-this.offsetX / this.scale),
                motionEvent.getY() / this.scale + (-this.offsetY / this.scale)
        };
        this.warpMatrix.mapPoints(points);
        this.touchX = points[0];
        this.touchY = points[1];
        // Every down, move and up event applies one brush step and, for modes 0 and 1, starts a
        // fresh ring animation, so the effect builds up as the finger moves.
        if (mode == 1) {
            this.animateRadiusUp(this.touchX, this.touchY, this.circlePaint);
            pinch(points[0], points[1]);
        }
        if (mode == 0) {
            this.animateRadiusDown(this.touchX, this.touchY, this.circlePaint);
            attractPoints(points[0], points[1]);
        }
        if (mode == 2) {
            animating = false;
            smearPoints(points[0], points[1]);
        }

        if (mode == 3) {
            animating = false;
            relaxToOriginal(points[0], points[1]);
        }
        this.invalidate();
        return true;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @TargetApi(value=12)
    public void setWarpBitmap(Bitmap bitmap) {
        // The copy must be set before initPaints, because buildGrid reads its width and height to
        // place the vertices. drawWarp(canvas, true) renders into warpBitmap at the same size.
        this.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Starts blank; only drawWarp(canvas, true) fills it.
        this.warpBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        this.initPaints();
    }

    public void animateRadiusUp(float touchX, float touchY, Paint paint) {
        // Animates from 0 to (screenWidth / 6) / 2, e.g. 90 on a 1080-pixel screen, over 500 ms.
        // That equals meshWidth / 2, the brush reach, when the mesh was set up with screenWidth /
        // 6, so the ring grows to the area the brush affects.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (OptionActivity.screenWidth/6)/2);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new GrowUpdateListener());
        valueAnimator.addListener(new GrowAnimatorListener());
        valueAnimator.start();
    }

    /**
     * Turns the animating flag on at start and off on end, cancel or repeat, and asks for a redraw
     * each time so the ring appears or disappears.
     */
    class GrowAnimatorListener implements Animator.AnimatorListener{
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            animating = false;
            invalidate();
        }
    }

    class GrowUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // ofInt produces Integer values, so the cast unboxes the current radius.
            radius = (int) animation.getAnimatedValue();
            animating = true;
            invalidate();
        }
    }

    /**
     * Moves vertices near the touch along the stroke's recent direction. The first call of a
     * stroke only records the point, because two points are needed for a direction.
     */
    private void smearPoints(float touchX, float touchY) {
        if (deformedPoints == null) {
            return;
        }

        touchPoints.add(new PointF(touchX, touchY));

        if (touchPoints.size() > 10) {
            touchPoints.remove(0);
        }

        if (touchPoints.size() >= 2) {
            float smearX = 0;
            float smearY = 0;
            float prevX = touchPoints.get(0).x;
            float prevY = touchPoints.get(0).y;

            for (int i = 1; i < touchPoints.size(); i++) {
                float currX = touchPoints.get(i).x;
                float currY = touchPoints.get(i).y;

                // The summed differences telescope to last minus first. With 10 points from x =
                // 100 to x = 190 the sum is 90, and dividing by the list size gives a smear of 9.
                smearX += currX - prevX;
                smearY += currY - prevY;

                prevX = currX;
                prevY = currY;
            }

            smearX /= touchPoints.size();
            smearY /= touchPoints.size();

            float[] deformed = deformedPoints;
            int rowStride = this.rowStride;
            int meshWidth = this.meshWidth;

            // i walks the flat x/y array, skipping the first/last row and edge columns
            for (int i = rowStride; i < rowStride * meshWidth; i += 2) {
                int rowIndex = i % rowStride;
                if (rowIndex == 0 || rowIndex == meshWidth + meshHeight)
                    continue;

                int coordIndex = i;
                float xi = deformed[coordIndex + 0];
                float yi = deformed[coordIndex + 1];

                float dx = touchX - xi;
                float dy = touchY - yi;

                double dist = Math.sqrt(dx * dx + dy * dy);
                double smearRadius = meshWidth / 2;
                double strengthCurve = 1.0 - dist / smearRadius;

                float strength = (float) strengthCurve;
                if (strength < 0) strength = 0;
                // Halving caps the shift at half the averaged stroke delta. A vertex at the touch
                // point with smearX 9 moves 4.5 units; at half the radius it moves 2.25.
                strength *= 0.5f; // smear strength

                deformed[coordIndex + 0] = xi + smearX * strength;
                deformed[coordIndex + 1] = yi + smearY * strength;
            }
        }
    }

    /**
     * Pulls vertices near the touch toward it by at most 5% of their distance per event.
     */
    private void attractPoints(float touchX, float touchY) {
        if (deformedPoints == null) return;

        float[] deformed = deformedPoints;
        int rowStride = this.rowStride;
        int meshWidth = this.meshWidth;

        for (int i = rowStride; i < rowStride * meshWidth; i += 2) {
            int rowIndex = i % rowStride;
            if (rowIndex == 0 || rowIndex == meshWidth + meshHeight)
                continue;

            int coordIndex = i;
            float xi = deformed[coordIndex + 0];
            float yi = deformed[coordIndex + 1];

            float dx = touchX - xi;
            float dy = touchY - yi;

            double dist = Math.sqrt(dx * dx + dy * dy);
            double radius = meshWidth / 2;
            double strengthCurve = 1.0 - dist / radius;

            float strength = (float) strengthCurve;
            if (strength < 0) strength = 0;

            float pullStrength = 0.05f; // pull strength
            strength *= pullStrength;

            if (strength >= 1.0f) {
                // Snap point to exact touch
                deformed[coordIndex + 0] = touchX;
                deformed[coordIndex + 1] = touchY;
            } else {
                // Lerp toward touch
                deformed[coordIndex + 0] = xi + dx * strength;
                deformed[coordIndex + 1] = yi + dy * strength;
            }
        }
    }
    /**
     * Restores the undeformed grid through initPaints and buildGrid; it needs a bitmap to have
     * been set, since buildGrid reads its size.
     */
    public void reset() {
        this.initPaints();
        this.invalidate();
    }

    /**
     * Vertex n occupies entries 2n (x) and 2n + 1 (y) of the flat array.
     */
    private static void setMeshPoint(float[] points, int vertex, float x, float y) {
        int index = vertex * 2;
        points[index] = x;
        points[index + 1] = y;
    }

    /**
     * When grid is true this renders the mesh at bitmap size into warpBitmap, with no fit, margins
     * or overlay, and returns. Otherwise it draws fitted to the view and updates the scale and
     * offsets that onTouchEvent uses.
     */
    public void drawWarp(Canvas canvas, boolean grid) {
        if (this.sourceBitmap == null) return;
        if (this.sourceBitmap.isRecycled()) return;
        if (this.clearPaint == null) return;
        if (grid) {
            Canvas bitmapCanvas = new Canvas(this.warpBitmap);
            bitmapCanvas.drawBitmapMesh(this.sourceBitmap, this.meshWidth, this.meshWidth, this.gridPoints, 0, null, 0, null);
            return;
        }
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        int bitmapWidth = this.sourceBitmap.getWidth();
        int bitmapHeight = this.sourceBitmap.getHeight();
        // The bitmap is fitted whole into the view. A 1000x1000 bitmap in a 1080x1920 view gives
        // scale 1.08, offsetX = 0 and offsetY = (1920 - 1080) / 2 = 420.
        this.scale = Math.min((float)viewWidth / bitmapWidth, (float)viewHeight / bitmapHeight);
        this.offsetX = (viewWidth - bitmapWidth * this.scale) / 2.0f;
        this.offsetY = (viewHeight - bitmapHeight * this.scale) / 2.0f;
        Log.d("skia", "mdx = " + this.offsetX + "mdy = " + this.offsetY);
        Matrix matrix = new Matrix();
        matrix.postScale(this.scale, this.scale);
        matrix.postTranslate(this.offsetX, this.offsetY);
        canvas.concat(matrix);
        canvas.drawBitmapMesh(this.sourceBitmap, this.meshWidth, this.meshWidth, this.gridPoints, 0, null, 0, null);
        Matrix inverse = new Matrix(matrix);
        // The canvas is already in bitmap space, so each margin rectangle is given in view pixels
        // and mapped back through the inverse. With scale 1.08 and offsetY 420, the top bar 0..420
        // becomes bitmap y -388.9..0.
        inverse.invert(inverse);
        this.dirtyRect.set(0.0f, 0.0f, this.offsetX, viewHeight);
        inverse.mapRect(this.dirtyRect);
        // The black bars cover any mesh area that deformation pushed beyond the fitted image
        // bounds, so the letterbox stays clean.
        canvas.drawRect(this.dirtyRect, this.fillPaint);
        this.dirtyRect.set(viewWidth - this.offsetX, 0.0f, viewWidth, viewHeight);
        inverse.mapRect(this.dirtyRect);
        canvas.drawRect(this.dirtyRect, this.fillPaint);
        this.dirtyRect.set(0.0f, 0.0f, viewWidth, this.offsetY);
        inverse.mapRect(this.dirtyRect);
        canvas.drawRect(this.dirtyRect, this.fillPaint);
        this.dirtyRect.set(0.0f, viewHeight - this.offsetY, viewWidth, viewHeight);
        inverse.mapRect(this.dirtyRect);
        canvas.drawRect(this.dirtyRect, this.fillPaint);
        if (!this.showGrid) return;
        // The first pass joins each vertex to its right neighbour, which draws the horizontal
        // lines.
        float[] points = this.gridPoints;
        int index = 0;
        int vertex = 1;
        do {
            if (index >= points.length - 2) break;
            // Skipping the last vertex of each row keeps a line from joining the end of one row
            // of meshWidth + 1 vertices to the start of the next.
            if (vertex % (this.meshWidth + 1) != 0) {
                canvas.drawLine(points[index], points[index + 1], points[index + 2], points[index + 3], this.gridPaint);
            }
            index += 2;
            ++vertex;
        } while (true);
        index = 0;
        vertex = 1;
        do {
            // The limit keeps index + rowStride + 1 inside the array, so the last row is never
            // used as a starting point.
            if (index >= points.length - (this.rowStride + 1)) {
                // Finishes by drawing a dot at every vertex.
                canvas.drawPoints(points, this.gridPaint);
                return;
            }
            if (vertex % (this.meshWidth + 1) != 0) {
                // rowStride floats ahead is the same vertex one row down, which draws the vertical
                // grid lines.
                canvas.drawLine(points[index], points[index + 1], points[index + this.rowStride], points[index + this.rowStride + 1], this.gridPaint);
            }
            index += 2;
            ++vertex;
        } while (true);
    }
    public void animateRadiusDown(float touchX, float touchY, Paint paint) {
        // The reverse of animateRadiusUp: the ring shrinks from (screenWidth / 6) / 2 to 0 over
        // 500 ms, the cue for the attract brush.
        ValueAnimator valueAnimator = ValueAnimator.ofInt((OptionActivity.screenWidth/6)/2, 0);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ShrinkUpdateListener());
        valueAnimator.addListener(new ShrinkAnimatorListener());
        valueAnimator.start();
    }
    /**
     * Moves vertices near the touch back toward their buildGrid positions.
     */
    private void relaxToOriginal(float touchX, float touchY) {
        if (deformedPoints == null) return;
        float[] deformed = deformedPoints;
        int rowStride = this.rowStride;
        int meshWidth = this.meshWidth;

        for (int i = rowStride; i < rowStride * meshWidth; i += 2) {
            int rowIndex = i % rowStride;
            if (rowIndex == 0 || rowIndex == meshWidth + meshHeight) continue;

            int coordIndex = i;
            float xi = deformed[coordIndex + 0];
            float yi = deformed[coordIndex + 1];
            float xi_orig = originalPoints[coordIndex + 0];
            float yi_orig = originalPoints[coordIndex + 1];

            float dx = touchX - xi;
            float dy = touchY - yi;

            float dxOrig = xi_orig - xi;
            float dyOrig = yi_orig - yi;

            double dist = Math.sqrt(dx * dx + dy * dy);
            double radius = meshWidth / 2;
            double strengthCurve = 1.0 - dist / radius;

            float strength = (float) strengthCurve;
            if (strength < 0) strength = 0;
            // With a factor of 1, a vertex right under the touch returns fully in one event. At
            // dist 45 with radius 90 it covers half the remaining distance, so a vertex 10 units
            // from home ends 5 units away.
            float pullStrength = 1f; // pulls points back toward the original grid
            strength *= pullStrength;

            deformed[coordIndex + 0] = xi + dxOrig * strength;
            deformed[coordIndex + 1] = yi + dyOrig * strength;
        }
    }

    /**
     * Same flag and redraw handling as GrowAnimatorListener, used for the shrinking ring.
     */
    class ShrinkAnimatorListener implements Animator.AnimatorListener{
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            animating = false;
            invalidate();
        }
    }

    class ShrinkUpdateListener implements ValueAnimator.AnimatorUpdateListener{

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Stores the shrinking radius; onDraw reads it on the next frame.
            radius = (int) animation.getAnimatedValue();
            animating = true;
            invalidate();
        }
    }
}
