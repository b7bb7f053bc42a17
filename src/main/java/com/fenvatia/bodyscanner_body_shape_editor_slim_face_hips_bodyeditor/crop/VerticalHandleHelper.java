/*
 * Moves the dragged Edge, then spreads TOP and BOTTOM evenly about the vertical center so the
 * height fits targetAspectRatio for the current LEFT to RIGHT span. If TOP or BOTTOM then lies
 * outside imageRect, it is snapped and the ratio is applied again.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.graphics.Rect;

class VerticalHandleHelper extends HandleHelper {
    private Edge edge;

    VerticalHandleHelper(Edge edge) {
        super(null, edge);
        this.edge = edge;
    }

    @Override
    public void updateCropRect(float touchX, float touchY, float targetAspectRatio, Rect imageRect, float snapRadius) {
        this.edge.adjustCoordinate(touchX, touchY, imageRect, snapRadius, targetAspectRatio);
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        float newCropHeight = AspectRatioUtil.calculateHeight(left, right, targetAspectRatio);
        float currentCropHeight = bottom - top;
        // A negative value shrinks the window. For example, top 50, bottom 250 and a new height of
        // 150 give -25, so the window becomes 75 to 225.
        float adjustment = (newCropHeight - currentCropHeight) / 2.0f;
        Edge.TOP.setCoordinate(top - adjustment);
        Edge.BOTTOM.setCoordinate(bottom + adjustment);
        if (Edge.TOP.isOutsideMargin(imageRect, snapRadius) && !this.edge.isNewRectangleOutOfBounds(Edge.TOP, imageRect, targetAspectRatio)) {
            Edge.BOTTOM.offset(-Edge.TOP.snapToRect(imageRect));
            this.edge.adjustToAspectRatio(targetAspectRatio);
        }
        // This check runs after the TOP one, so when both edges are outside, it acts on the result
        // of the first snap.
        if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius) && !this.edge.isNewRectangleOutOfBounds(Edge.BOTTOM, imageRect, targetAspectRatio)) {
            Edge.TOP.offset(-Edge.BOTTOM.snapToRect(imageRect));
            this.edge.adjustToAspectRatio(targetAspectRatio);
        }
    }
}
