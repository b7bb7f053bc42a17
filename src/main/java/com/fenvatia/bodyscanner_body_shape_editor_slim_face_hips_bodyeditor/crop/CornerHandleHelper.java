package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.graphics.Rect;

/**
 * Moves a corner: at a fixed ratio the vertical edge follows the touch and the horizontal edge
 * follows the ratio; where that would leave the image, the horizontal edge stops at the image's
 * side and the vertical edge follows the ratio instead.
 */
class CornerHandleHelper extends HandleHelper {

    CornerHandleHelper(Edge horizontalEdge, Edge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    public void updateCropRect(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius) {
        verticalEdge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
        horizontalEdge.adjustToAspectRatio(targetAspectRatio);
        if (horizontalEdge.isOutsideMargin(imageRect, snapRadius)) {
            horizontalEdge.snapToRect(imageRect);
            verticalEdge.adjustToAspectRatio(targetAspectRatio);
        }
    }
}
