package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.graphics.Rect;

/**
 * The four sides of the crop window, each holding its coordinate in view space: x for LEFT and
 * RIGHT, y for TOP and BOTTOM.
 */
enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * The window never gets narrower or shorter than this many pixels.
     */
    static final int MIN_CROP_LENGTH_PX = 40;

    private float coordinate;

    float getCoordinate() {
        return coordinate;
    }

    void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    void offset(float distance) {
        coordinate += distance;
    }

    static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }

    private Edge opposite() {
        return values()[(ordinal() + 2) % 4];
    }

    private boolean isVertical() {
        return this == LEFT || this == RIGHT;
    }

    /**
     * The image rect's side that this edge meets.
     */
    private int bound(Rect imageRect) {
        switch (this) {
            case LEFT:
                return imageRect.left;
            case TOP:
                return imageRect.top;
            case RIGHT:
                return imageRect.right;
            default:
                return imageRect.bottom;
        }
    }

    /**
     * Moves the edge to the touch: within snapRadius of the image's side, or past it, it lands on
     * that side; it stays at least the minimum length from the opposite edge, and with a ratio
     * that minimum holds for the other side of the window too.
     */
    void adjustCoordinate(float x, float y, Rect imageRect, float snapRadius, float aspectRatio) {
        float touch = isVertical() ? x : y;
        float minLength = isVertical() ? Math.max(MIN_CROP_LENGTH_PX, MIN_CROP_LENGTH_PX * aspectRatio)
                : Math.max(MIN_CROP_LENGTH_PX, MIN_CROP_LENGTH_PX / aspectRatio);
        float limit = opposite().coordinate;
        if (this == LEFT || this == TOP) {
            coordinate = touch - bound(imageRect) < snapRadius ? bound(imageRect) : touch;
            coordinate = Math.min(coordinate, limit - minLength);
        } else {
            coordinate = bound(imageRect) - touch < snapRadius ? bound(imageRect) : touch;
            coordinate = Math.max(coordinate, limit + minLength);
        }
    }

    /**
     * Moves this edge so that the window has the ratio, keeping the opposite edge and the other
     * side of the window.
     */
    void adjustToAspectRatio(float aspectRatio) {
        switch (this) {
            case LEFT:
                coordinate = RIGHT.coordinate - AspectRatioUtil.calculateWidth(TOP.coordinate, BOTTOM.coordinate, aspectRatio);
                break;
            case RIGHT:
                coordinate = LEFT.coordinate + AspectRatioUtil.calculateWidth(TOP.coordinate, BOTTOM.coordinate, aspectRatio);
                break;
            case TOP:
                coordinate = BOTTOM.coordinate - AspectRatioUtil.calculateHeight(LEFT.coordinate, RIGHT.coordinate, aspectRatio);
                break;
            default:
                coordinate = TOP.coordinate + AspectRatioUtil.calculateHeight(LEFT.coordinate, RIGHT.coordinate, aspectRatio);
                break;
        }
    }

    /**
     * Whether snapping the given edge onto the image (moving its opposite edge back by the same
     * amount) and then fitting this edge to the ratio would leave the window outside the image.
     */
    boolean isNewRectangleOutOfBounds(Edge edge, Rect imageRect, float aspectRatio) {
        float[] saved = new float[4];
        for (Edge e : values()) {
            saved[e.ordinal()] = e.coordinate;
        }
        edge.opposite().offset(-edge.snapToRect(imageRect));
        adjustToAspectRatio(aspectRatio);
        boolean outOfBounds = LEFT.coordinate < imageRect.left || TOP.coordinate < imageRect.top
                || RIGHT.coordinate > imageRect.right || BOTTOM.coordinate > imageRect.bottom;
        for (Edge e : values()) {
            e.coordinate = saved[e.ordinal()];
        }
        return outOfBounds;
    }

    /**
     * Puts the edge on the image's side and returns how far it moved.
     */
    float snapToRect(Rect imageRect) {
        float old = coordinate;
        coordinate = bound(imageRect);
        return coordinate - old;
    }

    /**
     * Whether the edge is past the image's side or within margin of it.
     */
    boolean isOutsideMargin(Rect imageRect, float margin) {
        return this == LEFT || this == TOP ? coordinate - bound(imageRect) < margin
                : bound(imageRect) - coordinate < margin;
    }
}
