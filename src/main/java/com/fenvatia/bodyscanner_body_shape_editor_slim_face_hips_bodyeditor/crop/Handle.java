/*
 * Ties each grabbable part of the crop window to the helper that moves the Edge values. The four
 * corners hold a horizontal and a vertical edge, the four sides hold one edge each, and the centre
 * holds none. The overlay picks one of the two overloads according to whether the ratio is locked.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.graphics.Rect;

/**
 * The parts of the crop window a touch can grab, each moving the window through its helper.
 */
public enum Handle {
    /**
     * Corner helpers take the horizontal edge first, then the vertical one.
     */
    TOP_LEFT(new CornerHandleHelper(Edge.TOP, Edge.LEFT)),
    TOP_RIGHT(new CornerHandleHelper(Edge.TOP, Edge.RIGHT)),
    BOTTOM_LEFT(new CornerHandleHelper(Edge.BOTTOM, Edge.LEFT)),
    BOTTOM_RIGHT(new CornerHandleHelper(Edge.BOTTOM, Edge.RIGHT)),
    LEFT(new VerticalHandleHelper(Edge.LEFT)),
    TOP(new HorizontalHandleHelper(Edge.TOP)),
    RIGHT(new VerticalHandleHelper(Edge.RIGHT)),
    BOTTOM(new HorizontalHandleHelper(Edge.BOTTOM)),
    CENTER(new CenterHandleHelper());

    private final HandleHelper helper;

    Handle(HandleHelper helper) {
        this.helper = helper;
    }

    void updateCropWindow(float x, float y, Rect imageRect, float snapRadius) {
        helper.updateCropRect(x, y, imageRect, snapRadius);
    }

    void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius) {
        helper.updateCropRect(x, y, targetAspectRatio, imageRect, snapRadius);
    }
}
