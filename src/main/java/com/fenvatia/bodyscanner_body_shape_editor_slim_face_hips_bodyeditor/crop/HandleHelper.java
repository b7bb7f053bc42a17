package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.graphics.Rect;

/**
 * Moves the edges that a handle holds: a horizontal edge (TOP or BOTTOM), a vertical edge (LEFT
 * or RIGHT), or both for a corner.
 */
abstract class HandleHelper {
    /**
     * A free move keeps no ratio; 1 leaves the minimum length the same on both sides.
     */
    private static final float UNFIXED_ASPECT_RATIO = 1.0f;

    final Edge horizontalEdge;
    final Edge verticalEdge;

    HandleHelper(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    /**
     * The free move: each edge the handle holds follows the touch.
     */
    void updateCropRect(float x, float y, Rect imageRect, float snapRadius) {
        if (horizontalEdge != null) {
            horizontalEdge.adjustCoordinate(x, y, imageRect, snapRadius, UNFIXED_ASPECT_RATIO);
        }
        if (verticalEdge != null) {
            verticalEdge.adjustCoordinate(x, y, imageRect, snapRadius, UNFIXED_ASPECT_RATIO);
        }
    }

    /**
     * The move that keeps the window at targetAspectRatio (width / height).
     */
    public abstract void updateCropRect(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius);
}
