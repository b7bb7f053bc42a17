/*
 * Works out where an image lands when fitted into a box. If it is larger than the box on either
 * axis, it is shrunk with its proportions kept; otherwise it keeps its own size. It is centered on
 * any axis with room to spare. getBitmapRectInView applies this to a bitmap and the view's current
 * size, and getFittedRect takes raw sizes.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {
    public static Rect getBitmapRectInView(Bitmap bitmap, View view) {
        return computeFittedRect(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
    }

    private static Rect computeFittedRect(int actualWidth, int actualHeight, int boundedWidth, int boundedHeight) {
        double widthRatio;
        double heightRatio;
        double rectX;
        double rectY;
        double rectWidth;
        double rectHeight;
        // An axis that already fits gets infinity, so it can never be the limiting ratio in the
        // comparison below.
        if (boundedWidth < actualWidth) {
            widthRatio = (double) boundedWidth / actualWidth;
        } else {
            widthRatio = Double.POSITIVE_INFINITY;
        }
        if (boundedHeight < actualHeight) {
            heightRatio = (double) boundedHeight / actualHeight;
        } else {
            heightRatio = Double.POSITIVE_INFINITY;
        }
        if (widthRatio != Double.POSITIVE_INFINITY || heightRatio != Double.POSITIVE_INFINITY) {
            // The smaller ratio marks the tighter axis. For example, 2000x1000 in 1000x1000 gives
            // 0.5 against infinity, so the result is 1000x500 placed at (0, 250).
            if (widthRatio <= heightRatio) {
                rectHeight = (double) actualHeight * boundedWidth / actualWidth;
                rectWidth = boundedWidth;
            } else {
                rectWidth = (double) actualWidth * boundedHeight / actualHeight;
                rectHeight = boundedHeight;
            }
        } else {
            rectWidth = actualWidth;
            rectHeight = actualHeight;
        }
        if (rectWidth == boundedWidth) {
            rectX = 0.0d;
            rectY = Math.round((boundedHeight - rectHeight) / 2.0d);
        } else if (rectHeight == boundedHeight) {
            rectX = Math.round((boundedWidth - rectWidth) / 2.0d);
            rectY = 0.0d;
        } else {
            rectX = Math.round((boundedWidth - rectWidth) / 2.0d);
            rectY = Math.round((boundedHeight - rectHeight) / 2.0d);
        }
        int left = (int) rectX;
        int top = (int) rectY;
        // Offsets are rounded and sizes rounded up, so the rect can come out a pixel larger than
        // the exact fit.
        int width = (int) Math.ceil(rectWidth);
        int height = (int) Math.ceil(rectHeight);
        return new Rect(left, top, width + left, height + top);
    }

    public static Rect getFittedRect(int actualWidth, int actualHeight, int boundedWidth, int boundedHeight) {
        return computeFittedRect(actualWidth, actualHeight, boundedWidth, boundedHeight);
    }
}
