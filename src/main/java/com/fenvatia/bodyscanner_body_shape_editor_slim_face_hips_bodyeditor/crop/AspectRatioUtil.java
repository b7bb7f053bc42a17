package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

/**
 * Width and height of a crop window that holds an aspect ratio (width / height).
 */
class AspectRatioUtil {
    /**
     * The width that the height between top and bottom needs; e.g. 100 high at 1.5 gives 150.
     */
    static float calculateWidth(float top, float bottom, float targetAspectRatio) {
        return (bottom - top) * targetAspectRatio;
    }

    /**
     * The height that the width between left and right needs; e.g. 150 wide at 1.5 gives 100.
     */
    static float calculateHeight(float left, float right, float targetAspectRatio) {
        return (right - left) / targetAspectRatio;
    }
}
