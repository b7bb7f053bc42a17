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
    public boolean animating = false;
    float cellCount = 0;
    RectF dirtyRect;
    private Paint fillPaint;
    private float[] gridPoints;
    private Paint gridPaint;
    private Paint circlePaint;
    private Paint clearPaint;
    private float offsetX;
    private float offsetY;
    private float scale;
    int radius;
    float touchX;
    float touchY;
    private int meshHeight;
    private int meshWidth;
    private int rowStride;
    private Bitmap sourceBitmap;
    public boolean showGrid;
    private List<PointF> touchPoints;
    private int vertexCount;
    private Matrix warpMatrix;
    private Bitmap warpBitmap;
    private float[] originalPoints;
    private float[] deformedPoints;
    private int mode;
    public WarpView(Context context) {
        super(context);
        // A square mesh of screenWidth / 6 cells, defaulting to mode 2 (smear). The grid itself is
        // built later in setWarpBitmap, once a bitmap exists.
        int n = OptionActivity.screenWidth / 6;
        this.setupMesh(n, n, false, 2);
    }

    public WarpView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        int n = OptionActivity.screenWidth / 6;
        this.setupMesh(n, n, false, 2);
    }

    public WarpView(Context context, AttributeSet attributeSet, int n) {
        super(context, attributeSet, n);
        int n2 = OptionActivity.screenWidth / 6;
        this.setupMesh(n2, n2, false, 2);
    }

    private void buildGrid() {
        int n = this.sourceBitmap.getWidth();
        int n2 = this.sourceBitmap.getHeight();
        int n3 = 0;
        for (int i = 0; i <= this.meshWidth; ++i) {
            // Rows are spaced by bitmap height and columns by bitmap width, each divided by
            // cellCount. A 900 px wide bitmap with 180 cells puts the columns 5 px apart.
            float f = (float)i * (float)n2 / (float)this.cellCount;
            for (int j = 0; j <= this.meshWidth; ++j) {
                float f2 = (float)j * (float)n / (float)this.cellCount;
                WarpView.setMeshPoint(this.gridPoints, n3, f2, f);
                WarpView.setMeshPoint(this.originalPoints, n3, f2, f);
                ++n3;
                // deformedPoints aliases gridPoints, so every brush edit changes the array
                // drawBitmapMesh draws, while originalPoints stays a separate copy that
                // relaxToOriginal pulls back toward.
                this.deformedPoints = this.gridPoints;
            }
        }
    }

    private void initPaints() {
        this.setFocusable(true);
        this.gridPaint = new Paint();
        this.gridPaint.setStrokeWidth(1.0f);
        this.gridPaint.setColor(Color.BLACK);
        this.gridPaint.setStrokeCap(Paint.Cap.ROUND);
        this.gridPaint.setStrokeJoin(Paint.Join.ROUND);
        this.clearPaint = new Paint();
        this.clearPaint.setColor(Color.TRANSPARENT);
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

    private void pinch(float f, float f2) {
        float[] arrf = this.deformedPoints;
        if (arrf == null) {
            return;
        }
        int n = this.rowStride;
        int n2 = this.meshWidth;
        float f3 = f;
        // Starting at rowStride and stopping before rowStride * meshWidth leaves out the first and
        // last rows. Index 0 and index meshWidth + meshHeight in a row are the x values of the
        // first and last vertex, so the border never moves.
        for (int i = n; i < n * n2; i += 2) {
            int n3 = i % n;
            if (n3 == 0 || n3 == n2 + this.meshHeight) continue;
            int n4 = i + 0;
            float f4 = arrf[n4];
            int n5 = i + 1;
            float f5 = arrf[n5];
            float f6 = f3 - f4;
            float f7 = f2 - f5;
            double d = Math.sqrt(f6 * f6 + f7 * f7);
            double d2 = this.meshWidth / 2;
            Double.isNaN(d2);
            Double.isNaN(d);
            float f8 = (float)(1.0 - d / d2);
            if (f8 < 0.0f) {
                f8 = 0.0f;
            }
            float f9 = f8 * 0.05f;
            float[] arrf2 = this.deformedPoints;
            // Subtracting the offset toward the touch pushes points outward. Strength falls off
            // linearly over meshWidth / 2 (integer division). With meshWidth 180, a point 45 px
            // away moves 0.5 * 0.05 = 2.5% of its distance.
            arrf2[n4] = f4 - f6 * f9;
            arrf2[n5] = f5 - f7 * f9;
            f3 = f;
        }
    }

    /**
     * Passing bl = true builds the grid immediately, which needs sourceBitmap to be set already.
     */
    public void setupMesh(int n, int n2, boolean bl, int n3) {
        this.cellCount = n;
        this.gridPoints = null;
        this.originalPoints = null;
        this.deformedPoints = null;
        this.touchPoints = null;
        this.warpMatrix = null;
        this.dirtyRect = null;
        this.meshWidth = n;
        this.meshHeight = n2;
        // For a square mesh this is the floats per row: (n + 1) vertices times x and y. With n =
        // 180 that is 362. The brush loops rely on it to find row starts.
        this.rowStride = this.meshWidth + 1 + this.meshHeight + 1;
        this.vertexCount = (this.meshWidth + 1) * (this.meshHeight + 1);
        this.mode = n3;
        this.showGrid = false;
        int n4 = this.vertexCount * 2;
        this.gridPoints = new float[n4];
        this.originalPoints = new float[n4];
        this.warpMatrix = new Matrix();
        this.scale = 1.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.dirtyRect = new RectF();
        this.touchPoints = new ArrayList<PointF>();
        if (bl) {
            this.buildGrid();
        }
    }

    public Bitmap getWarpBitmap() {
        return this.warpBitmap;
    }
    @Override
    public void onDraw(Canvas canvas) {
        this.drawWarp(canvas, false);
        if (animating) {
            // touchX, touchY and radius are in bitmap space. This draw happens after drawWarp has
            // concatenated the bitmap-to-view matrix, so the circle lines up with the brush area.
            canvas.drawCircle(this.touchX, this.touchY, (float) radius, this.circlePaint);
            // Redrawing keeps going while animating is set, so the circle follows the animator's
            // radius.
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
        // Converts view coordinates into bitmap coordinates, undoing the scale and offset from the
        // last drawWarp: (x - offsetX) / scale. Before the first draw, scale is 1 and the offsets
        // are 0.
        float[] points = new float[]{
                motionEvent.getX() / this.scale + (-this.offsetX / this.scale),
                motionEvent.getY() / this.scale + (-this.offsetY / this.scale)
        };
        this.warpMatrix.mapPoints(points);
        this.touchX = points[0];
        this.touchY = points[1];
        // Mode 1 pushes points away, 0 pulls them in, 2 smears along the stroke, and 3 restores
        // the original grid.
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

    public void setMode(int n) {
        this.mode = n;
    }

    @TargetApi(value=12)
    public void setWarpBitmap(Bitmap bitmap) {
        // The copy must be set before initPaints, because buildGrid reads its width and height to
        // place the vertices. drawWarp(canvas, true) renders into warpBitmap at the same size.
        this.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.warpBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        this.initPaints();
    }

    public void animateRadiusUp(float touchX, float touchY, Paint paint) {
        // The end radius equals meshWidth / 2 under the default mesh size, matching the brush
        // falloff radius. Every touch event, moves included, starts a new animator.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (OptionActivity.screenWidth/6)/2);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new GrowUpdateListener());
        valueAnimator.addListener(new GrowAnimatorListener());
        valueAnimator.start();
    }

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
            radius = (int) animation.getAnimatedValue();
            animating = true;
            invalidate();
        }
    }

    private void smearPoints(float touchX, float touchY) {
        if (deformedPoints == null) {
            return;
        }

        touchPoints.add(new PointF(touchX, touchY));

        // Only the last 10 touch samples are kept, so the smear direction follows recent motion.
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

                smearX += currX - prevX;
                smearY += currY - prevY;

                prevX = currX;
                prevY = currY;
            }

            // The summed deltas telescope to last minus first, then are divided by the point
            // count, not the gap count. Ten points spanning 90 px give a step of 9 px.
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
                strength *= 0.5f; // smear strength

                deformed[coordIndex + 0] = xi + smearX * strength;
                deformed[coordIndex + 1] = yi + smearY * strength;
            }
        }
    }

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

            // The cap is 0.05, so a point at the touch moves 5% of the way per event.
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
    public void reset() {
        // Rebuilding the grid from the bitmap discards every deformation.
        this.initPaints();
        this.invalidate();
    }

    /**
     * Vertex n occupies floats 2n (x) and 2n + 1 (y).
     */
    private static void setMeshPoint(float[] arrf, int n, float f, float f2) {
        int n2 = n * 2;
        arrf[n2 + 0] = f;
        arrf[n2 + 1] = f2;
    }

    public void drawWarp(Canvas canvas, boolean grid) {
        if (this.sourceBitmap == null) return;
        if (this.sourceBitmap.isRecycled()) return;
        if (this.clearPaint == null) return;
        // This path renders into warpBitmap at bitmap scale, with no view scale or offset.
        if (grid) {
            Canvas canvas2 = new Canvas(this.warpBitmap);
            canvas2.drawBitmapMesh(this.sourceBitmap, this.meshWidth, this.meshWidth, this.gridPoints, 0, null, 0, null);
            return;
        }
        int n = this.getWidth();
        int n2 = this.getHeight();
        int n3 = this.sourceBitmap.getWidth();
        int n4 = this.sourceBitmap.getHeight();
        // The bitmap is fitted whole into the view. A 1000x1000 bitmap in a 1080x1920 view gives
        // scale 1.08, offsetX = 0 and offsetY = (1920 - 1080) / 2 = 420.
        this.scale = Math.min((float)n / (float)n3, (float)n2 / (float)n4);
        float f = n;
        float f2 = this.scale;
        this.offsetX = (f - n3 * f2) / 2.0f;
        this.offsetY = (n2 - n4 * f2) / 2.0f;
        Log.d("skia", "mdx = " + this.offsetX + "mdy = " + this.offsetY);
        Matrix matrix = new Matrix();
        matrix.postScale(f2, f2);
        matrix.postTranslate(this.offsetX, this.offsetY);
        canvas.concat(matrix);
        canvas.drawBitmapMesh(this.sourceBitmap, this.meshWidth, this.meshWidth, this.gridPoints, 0, null, 0, null);
        // The canvas is already transformed, so each view-space margin is mapped back through the
        // inverse matrix before it is filled black over the mesh.
        Matrix matrix2 = new Matrix(matrix);
        matrix2.invert(matrix2);
        this.dirtyRect.set(0.0f, 0.0f, this.offsetX, n2);
        matrix2.mapRect(this.dirtyRect);
        canvas.drawRect(this.dirtyRect, this.fillPaint);
        this.dirtyRect.set(n - this.offsetX, 0.0f, n, n2);
        matrix2.mapRect(this.dirtyRect);
        canvas.drawRect(this.dirtyRect, this.fillPaint);
        this.dirtyRect.set(0.0f, 0.0f, n, this.offsetY);
        matrix2.mapRect(this.dirtyRect);
        canvas.drawRect(this.dirtyRect, this.fillPaint);
        this.dirtyRect.set(0.0f, n2 - this.offsetY, n, n2);
        matrix2.mapRect(this.dirtyRect);
        canvas.drawRect(this.dirtyRect, this.fillPaint);
        if (!this.showGrid) return;
        int n5 = 0;
        int n6 = 1;
        do {
            if (n5 >= this.gridPoints.length - 2) break;
            int n7 = n6 + 1;
            // Skipping the last vertex of each row keeps a line from joining the end of one row
            // of meshWidth + 1 vertices to the start of the next.
            if (n6 % (this.meshWidth + 1) != 0) {
                float[] arrf = this.gridPoints;
                canvas.drawLine(arrf[n5], arrf[n5 + 1], arrf[n5 + 2], arrf[n5 + 3], this.gridPaint);
            }
            n5 += 2;
            n6 = n7;
        } while (true);
        int n8 = 0;
        int n9 = 1;
        do {
            if (n8 >= this.gridPoints.length - (this.rowStride + 1)) {
                float[] arrf = this.gridPoints;
                canvas.drawPoints(arrf, this.gridPaint);
                return;
            }
            int n10 = n9 + 1;
            if (n9 % (this.meshWidth + 1) != 0) {
                float[] arrf = this.gridPoints;
                // rowStride floats ahead is the same vertex one row down, which draws the vertical
                // grid lines.
                canvas.drawLine(arrf[n8], arrf[n8 + 1], arrf[n8 + this.rowStride], arrf[n8 + this.rowStride + 1], this.gridPaint);
            }
            n8 += 2;
            n9 = n10;
        } while (true);
    }
    public void animateRadiusDown(float touchX, float touchY, Paint paint) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt((OptionActivity.screenWidth/6)/2, 0);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ShrinkUpdateListener());
        valueAnimator.addListener(new ShrinkAnimatorListener());
        valueAnimator.start();
    }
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
            // With full strength, a point under the touch returns all the way to its original
            // position. Halfway to the radius edge it covers half the gap.
            float pullStrength = 1f; // pulls points back toward the original grid
            strength *= pullStrength;

            deformed[coordIndex + 0] = xi + dxOrig * strength;
            deformed[coordIndex + 1] = yi + dyOrig * strength;
        }
    }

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
            radius = (int) animation.getAnimatedValue();
            animating = true;
            invalidate();
        }
    }
}
