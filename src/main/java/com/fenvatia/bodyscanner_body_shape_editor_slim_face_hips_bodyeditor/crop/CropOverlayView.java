/*
 * Draws the crop window over the image and moves it by touch. Its four coordinates are the Edge
 * enum's own state, so every instance of this view shares them, as do the handle helpers that
 * change them. setBitmapRect places the window once the image rect is known. After that, a press
 * picks a Handle and each move hands the touch to it, with or without the target ratio. Every
 * change calls invalidate, and onDraw paints the darkened surround, the thirds guidelines and the
 * border from those same Edge values.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the crop window over the image and moves it by its handles. The window lives in Edge, in
 * this view's coordinates, and always stays inside the image's rect.
 */
public class CropOverlayView extends View {
    /**
     * Guidelines are drawn once both sides of the window reach this many pixels.
     */
    private static final float GUIDELINES_MIN_LENGTH_PX = 100.0f;

    private final Paint borderPaint = new Paint();
    private final Paint guidelinePaint = new Paint();
    private final Paint surroundingPaint = new Paint();
    /**
     * Touch radius around a handle, taken from HandleUtil; the border is drawn an eighth of it
     * wide.
     */
    private final float handleRadius;
    private final float snapRadius;
    private Rect bitmapRect;
    /**
     * The handle held since the press; it is null between gestures and when a press hit nothing.
     */
    private Handle pressedHandle;
    /**
     * Set at the same press and added to every move of that gesture.
     */
    private Pair<Float, Float> touchOffset;
    private boolean fixedAspectRatio = false;
    /**
     * Width / height; used only while fixedAspectRatio is true.
     */
    private float targetAspectRatio = 1.0f;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = HandleUtil.getHandleSizeInPx(context);
        // 3 dp in pixels, e.g. 9 px at density 3; an edge that comes this close to the image's
        // side lands on it.
        snapRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(handleRadius / 8.0f);
        guidelinePaint.setColor(0xAAFFFFFF);
        guidelinePaint.setStrokeWidth(1.0f);
        surroundingPaint.setColor(0xB0000000);
    }

    /**
     * Whether the window is large enough for its guidelines; while it is not, a touch inside it
     * moves it before its edges are tried (HandleUtil).
     */
    public static boolean showGuidelines() {
        return Edge.getWidth() >= GUIDELINES_MIN_LENGTH_PX && Edge.getHeight() >= GUIDELINES_MIN_LENGTH_PX;
    }

    /**
     * Sets where the image lies in this view and starts a new window inside it.
     */
    void setBitmapRect(Rect bitmapRect) {
        this.bitmapRect = bitmapRect;
        initCropWindow();
    }

    void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // Locking without a new ratio keeps the one the window has now.
        if (fixedAspectRatio && Edge.getHeight() > 0) {
            targetAspectRatio = Edge.getWidth() / Edge.getHeight();
        }
    }

    void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // The cast comes before the division, so 4 and 3 give 1.333 rather than an integer 1; only
        // a locked window is rebuilt at once.
        targetAspectRatio = (float) aspectRatioX / aspectRatioY;
        if (fixedAspectRatio) {
            initCropWindow();
        }
    }

    /**
     * A free window starts 10% inside each side of the image; a fixed one is the largest window of
     * the ratio, centred on the image.
     */
    private void initCropWindow() {
        // Nothing to place until the image rect has been set.
        if (bitmapRect == null) {
            return;
        }
        if (!fixedAspectRatio) {
            // With a 300 x 200 rect at the origin the window becomes (30, 20)-(270, 180).
            float insetX = bitmapRect.width() * 0.1f;
            float insetY = bitmapRect.height() * 0.1f;
            Edge.LEFT.setCoordinate(bitmapRect.left + insetX);
            Edge.TOP.setCoordinate(bitmapRect.top + insetY);
            Edge.RIGHT.setCoordinate(bitmapRect.right - insetX);
            Edge.BOTTOM.setCoordinate(bitmapRect.bottom - insetY);
        } else {
            // The width is the smaller of the rect's width and the width its height allows. On a
            // 300 x 200 rect, ratio 1 gives 200 x 200 at x 50..250, and ratio 2 gives 300 x 150 at
            // y 25..175.
            float width = Math.min(bitmapRect.width(), bitmapRect.height() * targetAspectRatio);
            float height = width / targetAspectRatio;
            Edge.LEFT.setCoordinate(bitmapRect.exactCenterX() - width / 2.0f);
            Edge.TOP.setCoordinate(bitmapRect.exactCenterY() - height / 2.0f);
            Edge.RIGHT.setCoordinate(bitmapRect.exactCenterX() + width / 2.0f);
            Edge.BOTTOM.setCoordinate(bitmapRect.exactCenterY() + height / 2.0f);
        }
        // onDraw reads the edges straight from Edge, so a redraw shows the new window.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapRect == null) {
            return;
        }
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // Full-width strips above and below the window, then side strips only between top and
        // bottom, so the four shade everything outside the window without overlapping.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, top, surroundingPaint);
        canvas.drawRect(bitmapRect.left, bottom, bitmapRect.right, bitmapRect.bottom, surroundingPaint);
        canvas.drawRect(bitmapRect.left, top, left, bottom, surroundingPaint);
        canvas.drawRect(right, top, bitmapRect.right, bottom, surroundingPaint);
        if (showGuidelines()) {
            for (int i = 1; i < 3; i++) {
                // A third and two thirds across each way; a window from x 100 to 250 gets lines at
                // 150 and 200.
                float x = left + Edge.getWidth() * i / 3.0f;
                float y = top + Edge.getHeight() * i / 3.0f;
                canvas.drawLine(x, top, x, bottom, guidelinePaint);
                canvas.drawLine(left, y, right, y, guidelinePaint);
            }
        }
        // Drawn last, so the border lies over the strips and the guidelines.
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapRect == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Read before the switch, but only the press uses them.
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a press that found no handle means the view is not sent the
                // rest of that gesture.
                pressedHandle = HandleUtil.getPressedHandle(x, y, left, top, right, bottom, handleRadius);
                touchOffset = HandleUtil.getHandleOffset(pressedHandle, x, y, left, top, right, bottom);
                return pressedHandle != null;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == null) {
                    return false;
                }
                // The helpers work on the touch shifted by the offset fixed at the press, not on
                // the raw finger position.
                x += touchOffset.first;
                y += touchOffset.second;
                // A locked window takes the helpers' ratio-keeping move; a free one takes the
                // plain move.
                if (fixedAspectRatio) {
                    pressedHandle.updateCropWindow(x, y, targetAspectRatio, bitmapRect, snapRadius);
                } else {
                    pressedHandle.updateCropWindow(x, y, bitmapRect, snapRadius);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedHandle == null) {
                    return false;
                }
                // Later moves are refused until the next press finds a handle.
                pressedHandle = null;
                invalidate();
                return true;
            default:
                return false;
        }
    }
}
