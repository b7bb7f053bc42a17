/*
 * Checks ImageUtils against real files and a fake content provider. One test covers both ways a
 * picture's path is found: straight from a file uri, or by querying a content provider for the
 * DATA column. The other writes a 2000x1000 PNG into the cache folder and checks the sizes of the
 * sampled and cropped bitmaps read back from it.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics gives real pixel storage and real PNG coding, which the size checks on decoded
 * bitmaps depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    final Context context = RuntimeEnvironment.getApplication();

    /** A media provider that knows one picture's file path. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (uri.getPath().endsWith("/7")) cursor.addRow(new Object[]{"/sdcard/DCIM/p.jpg"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void imagePathComesFromTheFileOrTheContentResolver() {
        // Registers the provider under the authority media.test; the nobody authority stays
        // unregistered, so that lookup finds no provider and must give null.
        Robolectric.setupContentProvider(Media.class, "media.test");
        assertEquals("/x/y.png", ImageUtils.getImagePath(Uri.parse("file:///x/y.png"), context));
        assertEquals("/sdcard/DCIM/p.jpg", ImageUtils.getImagePath(Uri.parse("content://media.test/images/7"), context));
        // Id 8 gets an empty cursor, which must also give null.
        assertNull(ImageUtils.getImagePath(Uri.parse("content://media.test/images/8"), context));
        assertNull(ImageUtils.getImagePath(Uri.parse("content://nobody/images/7"), context));
    }

    @Test
    public void largePicturesAreSampledDownAndCropsCutByFractions() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(context.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap sampled = ImageUtils.decodeSampledBitmap(Uri.fromFile(file), context, 400);
        // For a bound of 400, the 2000x1000 picture is expected back at 500x250: a quarter of each
        // side, keeping the 2:1 shape.
        assertEquals(500, sampled.getWidth());
        assertEquals(250, sampled.getHeight());

        // The larger side of the test display, the bound for the uncropped-width check below.
        int screen = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        Bitmap whole = ImageUtils.loadCroppedBitmap(Uri.fromFile(file), null, context);
        // Crop points of four halves are expected to give exactly half of each side of the
        // uncropped load.
        Bitmap quarter = ImageUtils.loadCroppedBitmap(Uri.fromFile(file), "0.5:0.5:0.5:0.5", context);
        assertEquals(whole.getWidth() / 2, quarter.getWidth());
        assertEquals(whole.getHeight() / 2, quarter.getHeight());
        // The uncropped width must be at least the screen's larger side and under twice it.
        assertEquals(true, whole.getWidth() >= screen && whole.getWidth() < 2 * screen);
    }
}
