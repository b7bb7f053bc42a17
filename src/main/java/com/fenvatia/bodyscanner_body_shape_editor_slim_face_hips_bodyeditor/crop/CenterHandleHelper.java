package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.graphics.Rect;

/**
 * Moves the whole window so that its centre follows the touch, keeping its size and keeping it
 * inside the image; a side that comes within snapRadius of the image's side lands on it.
 */
class CenterHandleHelper extends HandleHelper {

    CenterHandleHelper() {
        super(null, null);
    }

    @Override
    void updateCropRect(float x, float y, Rect imageRect, float snapRadius) {
        float dx = x - (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2.0f;
        float dy = y - (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2.0f;
        for (Edge edge : Edge.values()) {
            edge.offset(edge == Edge.LEFT || edge == Edge.RIGHT ? dx : dy);
        }
        if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius)) {
            Edge.RIGHT.offset(Edge.LEFT.snapToRect(imageRect));
        } else if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius)) {
            Edge.LEFT.offset(Edge.RIGHT.snapToRect(imageRect));
        }
        if (Edge.TOP.isOutsideMargin(imageRect, snapRadius)) {
            Edge.BOTTOM.offset(Edge.TOP.snapToRect(imageRect));
        } else if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius)) {
            Edge.TOP.offset(Edge.BOTTOM.snapToRect(imageRect));
        }
    }

    @Override
    public void updateCropRect(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius) {
        updateCropRect(x, y, imageRect, snapRadius);
    }
}
