/*
 * Moves the dragged Edge, then widens or narrows the crop window evenly about its horizontal
 * center so the width fits targetAspectRatio for the current TOP to BOTTOM span. If LEFT or RIGHT
 * then lies outside imageRect, it is snapped and the ratio is applied again through the dragged
 * edge.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.graphics.Rect;

class HorizontalHandleHelper extends HandleHelper {
    private Edge edge;

    HorizontalHandleHelper(Edge edge) {
        super(edge, null);
        this.edge = edge;
    }

    @Override
    public void updateCropRect(float touchX, float touchY, float targetAspectRatio, Rect imageRect, float snapRadius) {
        this.edge.adjustCoordinate(touchX, touchY, imageRect, snapRadius, targetAspectRatio);
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float newCropWidth = AspectRatioUtil.calculateWidth(top, Edge.BOTTOM.getCoordinate(), targetAspectRatio);
        // Half the width change goes to each side. For example, left 100, right 300 and a new
        // width of 240 give 20, so the window becomes 80 to 320.
        float adjustment = (newCropWidth - (right - left)) / 2.0f;
        Edge.LEFT.setCoordinate(left - adjustment);
        Edge.RIGHT.setCoordinate(right + adjustment);
        if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius) && !this.edge.isNewRectangleOutOfBounds(Edge.LEFT, imageRect, targetAspectRatio)) {
            Edge.RIGHT.offset(-Edge.LEFT.snapToRect(imageRect));
            this.edge.adjustToAspectRatio(targetAspectRatio);
        }
        if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius) && !this.edge.isNewRectangleOutOfBounds(Edge.RIGHT, imageRect, targetAspectRatio)) {
            Edge.LEFT.offset(-Edge.RIGHT.snapToRect(imageRect));
            this.edge.adjustToAspectRatio(targetAspectRatio);
        }
    }
}
