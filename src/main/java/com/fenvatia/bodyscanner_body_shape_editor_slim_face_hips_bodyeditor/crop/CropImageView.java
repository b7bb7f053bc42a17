package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view (ImageViewUtil) with the crop window over it, and tells
 * the window in the bitmap's own pixels.
 */
public class CropImageView extends FrameLayout {
    private final ImageView imageView;
    private final CropOverlayView cropOverlayView;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // Centre-inside shrinks a large bitmap and never enlarges a small one, as ImageViewUtil
        // computes the rect.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cropOverlayView = new CropOverlayView(context);
        addView(cropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The window starts once the view has its size and the image its place in it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bitmap != null) {
            cropOverlayView.setBitmapRect(ImageViewUtil.getBitmapRectInView(bitmap, imageView));
        }
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        cropOverlayView.setFixedAspectRatio(fixedAspectRatio);
    }

    /**
     * Sets the window's width:height; it applies while the ratio is fixed.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        cropOverlayView.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    /**
     * The crop window in the bitmap's pixels, kept inside the bitmap.
     */
    public RectF getActualCropRect() {
        Rect bitmapRect = ImageViewUtil.getBitmapRectInView(bitmap, imageView);
        float scaleX = (float) bitmap.getWidth() / bitmapRect.width();
        float scaleY = (float) bitmap.getHeight() / bitmapRect.height();
        float left = Math.max(0.0f, (Edge.LEFT.getCoordinate() - bitmapRect.left) * scaleX);
        float top = Math.max(0.0f, (Edge.TOP.getCoordinate() - bitmapRect.top) * scaleY);
        float right = Math.min(bitmap.getWidth(), (Edge.RIGHT.getCoordinate() - bitmapRect.left) * scaleX);
        float bottom = Math.min(bitmap.getHeight(), (Edge.BOTTOM.getCoordinate() - bitmapRect.top) * scaleY);
        return new RectF(left, top, right, bottom);
    }
}
