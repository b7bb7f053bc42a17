package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;

import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, cutting, fitting and watermarking of the pictures the screens work on.
 */
public class ImageUtils {

    /**
     * Decodes the image at the uri with the largest power-of-two sample size that keeps its longer
     * side at maxSize or more, so a large photo is not decoded whole.
     */
    public static Bitmap decodeSampledBitmap(Uri uri, Context context, int maxSize) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            throw new FileNotFoundException("Not an image: " + uri);
        }
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new FileNotFoundException("Not an image: " + uri);
            }
            return bitmap;
        }
    }

    /**
     * Scales the bitmap by one factor so that it fits width x height and touches one of them.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Fits the bitmap into width x height with its proportions kept.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return resizeBitmap(bitmap, width, height);
    }

    /**
     * Decodes the image and cuts out the part that cropPoints names as
     * "left:top:width:height" fractions of the image; a null cropPoints keeps the whole image.
     */
    public static Bitmap loadCroppedBitmap(Uri uri, String cropPoints, Context context) throws IOException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = decodeSampledBitmap(uri, context, Math.max(metrics.widthPixels, metrics.heightPixels));
        if (cropPoints == null) {
            return bitmap;
        }
        String[] parts = cropPoints.split(":");
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int left = clamp(Math.round(Float.parseFloat(parts[0]) * bitmapWidth), 0, bitmapWidth - 1);
        int top = clamp(Math.round(Float.parseFloat(parts[1]) * bitmapHeight), 0, bitmapHeight - 1);
        int width = clamp(Math.round(Float.parseFloat(parts[2]) * bitmapWidth), 1, bitmapWidth - left);
        int height = clamp(Math.round(Float.parseFloat(parts[3]) * bitmapHeight), 1, bitmapHeight - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The watermark art scaled to a quarter of the picture width, turned by rotation degrees.
     */
    public static Bitmap createWatermarkBitmap(Context context, int width, float rotation) {
        Bitmap art = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
        float scale = Math.max(1, width / 4) / (float) art.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(art, 0, 0, art.getWidth(), art.getHeight(), matrix, true);
    }

    /**
     * A copy of the picture with the watermark drawn in its bottom-right corner.
     */
    public static Bitmap applyWatermark(Context context, Bitmap bitmap, Bitmap watermark) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark != null) {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(watermark, result.getWidth() - watermark.getWidth(), result.getHeight() - watermark.getHeight(), null);
        }
        return result;
    }

    /**
     * The file path of a picked image: a file uri's own path, or the path the content resolver
     * reports for a content uri; null when there is none.
     */
    public static String getImagePath(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The string resId shown in the given typeface.
     */
    public static CharSequence getTypefaceText(Context context, Typeface typeface, int resId) {
        SpannableString text = new SpannableString(context.getString(resId));
        text.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    static class TypefaceSpan extends MetricAffectingSpan {
        final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
