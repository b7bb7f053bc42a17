/*
 * Finds which crop-window handle a touch grabs and how far the touch sits from that handle, using
 * the same coordinates as the crop bounds passed in. getPressedHandle chooses the handle, and
 * getHandleOffset then gives the gap a drag must keep so the handle does not jump to the finger.
 * Whether a touch inside the window is claimed as CENTER before the edges depends on
 * CropOverlayView.showGuidelines().
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

public class HandleUtil {
    /**
     * The bounds are strict, so a touch exactly on an edge line is not inside.
     */
    private static boolean isInsideCropArea(float x, float y, float left, float top, float right, float bottom) {
        return x > left && x < right && y > top && y < bottom;
    }

    /**
     * The hit band is 2 * targetRadius tall around edgeY and covers only the open span between
     * left and right.
     */
    private static boolean isNearHorizontalEdge(float x, float y, float left, float right, float edgeY, float targetRadius) {
        return x > left && x < right && Math.abs(y - edgeY) <= targetRadius;
    }

    private static boolean isNearVerticalEdge(float x, float y, float edgeX, float top, float bottom, float targetRadius) {
        return Math.abs(x - edgeX) <= targetRadius && y > top && y < bottom;
    }

    /**
     * The hit zone is a square 2 * targetRadius on a side, not a circle. With radius 24, a touch
     * 20 px off the corner on both axes still counts.
     */
    private static boolean isNearCorner(float x, float y, float cornerX, float cornerY, float targetRadius) {
        return Math.abs(x - cornerX) <= targetRadius && Math.abs(y - cornerY) <= targetRadius;
    }

    /**
     * True only when CropOverlayView.showGuidelines() returns false.
     */
    private static boolean canMoveCenter() {
        return !CropOverlayView.showGuidelines();
    }

    /**
     * For TOP and BOTTOM, offsetX keeps its starting 0, and every branch sets offsetY, so only the
     * axis the handle moves on gets an offset. A null handle gives null rather than (0, 0). For
     * example, TOP_LEFT at left 100, top 50 touched at (110, 60) gives (-10, -10).
     */
    public static Pair<Float, Float> getHandleOffset(Handle handle, float x, float y, float left, float top, float right, float bottom) {
        if (handle == null) {
            return null;
        }
        float offsetX = 0.0f;
        float offsetY;
        switch (handle) {
            case TOP_LEFT:
                offsetX = left - x;
                offsetY = top - y;
                break;
            case TOP_RIGHT:
                offsetX = right - x;
                offsetY = top - y;
                break;
            case BOTTOM_LEFT:
                offsetX = left - x;
                offsetY = bottom - y;
                break;
            case BOTTOM_RIGHT:
                offsetX = right - x;
                offsetY = bottom - y;
                break;
            case LEFT:
                offsetX = left - x;
                offsetY = 0.0f;
                break;
            case TOP:
                offsetY = top - y;
                break;
            case RIGHT:
                offsetX = right - x;
                offsetY = 0.0f;
                break;
            case BOTTOM:
                offsetY = bottom - y;
                break;
            case CENTER:
                offsetX = (right + left) / 2.0f - x;
                offsetY = (top + bottom) / 2.0f - y;
                break;
            default:
                offsetY = 0.0f;
                break;
        }
        return new Pair<>(offsetX, offsetY);
    }

    public static float getHandleSizeInPx(Context context) {
        // 24 dp; e.g. 48 px at density 2.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.getResources().getDisplayMetrics());
    }

    /**
     * The order settles overlaps: corners first, then CENTER for any inside point when
     * canMoveCenter() is true, then the four edges, then CENTER otherwise. With radius 20 and top
     * 100, an inside touch at y 110 is CENTER in the first case and TOP in the second. Returns
     * null when nothing matches.
     */
    public static Handle getPressedHandle(float x, float y, float left, float top, float right, float bottom, float targetRadius) {
        if (isNearCorner(x, y, left, top, targetRadius)) {
            return Handle.TOP_LEFT;
        }
        if (isNearCorner(x, y, right, top, targetRadius)) {
            return Handle.TOP_RIGHT;
        }
        if (isNearCorner(x, y, left, bottom, targetRadius)) {
            return Handle.BOTTOM_LEFT;
        }
        if (isNearCorner(x, y, right, bottom, targetRadius)) {
            return Handle.BOTTOM_RIGHT;
        }
        if (isInsideCropArea(x, y, left, top, right, bottom) && canMoveCenter()) {
            return Handle.CENTER;
        }
        if (isNearHorizontalEdge(x, y, left, right, top, targetRadius)) {
            return Handle.TOP;
        }
        if (isNearHorizontalEdge(x, y, left, right, bottom, targetRadius)) {
            return Handle.BOTTOM;
        }
        if (isNearVerticalEdge(x, y, left, top, bottom, targetRadius)) {
            return Handle.LEFT;
        }
        if (isNearVerticalEdge(x, y, right, top, bottom, targetRadius)) {
            return Handle.RIGHT;
        }
        if (isInsideCropArea(x, y, left, top, right, bottom) && !canMoveCenter()) {
            return Handle.CENTER;
        }
        return null;
    }
}
