/*
 * Checks the crop screen under Robolectric. Each test starts from a crop screen opened on a 200 by
 * 100 picture, then drives the overlay with touch drags and the ratio, done and back buttons, and
 * reads the crop window back. The fields filled before each test are shared by every test.
 * window() converts the view's crop rectangle, which is kept in bitmap pixels, into the view
 * coordinates that drag() sends to the overlay, so touches and window edges can be compared
 * directly.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;
import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop.CropImageView;
import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop.ImageViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    CropActivity activity;
    CropImageView cropView;
    View overlay;
    Rect image;

    /**
     * Runs before each test. The crop view's first child is taken as the image and its second as
     * the overlay that receives drags. image is the bitmap's rectangle inside that first child;
     * window() uses it, and it is the bound the window is expected to stay within.
     */
    @Before
    public void openOnASmallImage() throws Exception {
        File file = Robo.png(new File(Environment.getExternalStorageDirectory(), "a.png"), 200, 100, c -> { });
        Intent intent = Robo.pickIntoCrop(Robo.startOption(true), file);
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        cropView = activity.findViewById(R.id.cropimage);
        overlay = cropView.getChildAt(1);
        image = ImageViewUtil.getBitmapRectInView(activity.bitmap, cropView.getChildAt(0));
    }

    /**
     * One drag is a down, a midway move, a move to the end and an up, all on the overlay. Only the
     * down is asserted as handled, so a drag that starts off every handle fails at once instead of
     * passing silently.
     */
    void drag(float fromX, float fromY, float toX, float toY) {
        assertTrue(Robo.touch(overlay, MotionEvent.ACTION_DOWN, fromX, fromY));
        Robo.touch(overlay, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        Robo.touch(overlay, MotionEvent.ACTION_MOVE, toX, toY);
        Robo.touch(overlay, MotionEvent.ACTION_UP, toX, toY);
    }

    /** The crop window in view coordinates. */
    RectF window() {
        // getActualCropRect is in bitmap pixels. Scaling by the shown width over the bitmap width
        // and shifting by image's top-left gives view coordinates. For example, a bitmap 400 wide
        // shown 200 wide at left 10 gives a scale of 0.5, so a crop left of 40 lands at view x 30.
        RectF r = cropView.getActualCropRect();
        // The width-based scale is used for both axes, which matches only while the image is
        // scaled uniformly in its view.
        float scale = (float) image.width() / activity.bitmap.getWidth();
        return new RectF(image.left + r.left * scale, image.top + r.top * scale, image.left + r.right * scale, image.top + r.bottom * scale);
    }

    @Test
    public void opensTheImageEnlargedToTheScreenWithACropWindow() {
        // The 200 by 100 picture is enlarged to the display width and keeps its 2:1 ratio, so its
        // height is half that width.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, activity.bitmap.getWidth());
        assertEquals(width / 2, activity.bitmap.getHeight());
        RectF r = cropView.getActualCropRect();
        // The default window lies strictly inside the bitmap on all four sides rather than
        // covering it whole.
        assertTrue(r.left > 0 && r.top > 0 && r.right < activity.bitmap.getWidth() && r.bottom < activity.bitmap.getHeight());

        // A file Uri that does not exist must make a fresh crop screen finish during setup.
        Intent unreadable = new Intent().setData(Uri.parse("file:///no/such.png")).putExtra("from", "main");
        assertTrue(Robolectric.buildActivity(CropActivity.class, unreadable).setup().get().isFinishing());
    }

    @Test
    public void cornerEdgeAndCentreMoveTheWindowInsideTheImage() {
        RectF w = window();
        // Dragging the top-left corner 500 pixels up and left overshoots the image. The corner
        // must stop at the image's top-left while the opposite corner stays put.
        drag(w.left, w.top, w.left - 500, w.top - 500);
        assertEquals(new RectF(image.left, image.top, w.right, w.bottom), window());

        // Grabbing the middle of the right edge moves only that edge. The right edge follows the
        // 60-pixel move within one pixel, and the 40-pixel vertical motion must leave the bottom
        // where it was.
        drag(w.right, w.centerY(), w.right - 60, w.centerY() + 40);
        assertEquals(w.right - 60, window().right, 1);
        assertEquals(w.bottom, window().bottom, 1);

        // w is read again because the earlier drags changed the window. A drag from the centre
        // moves the whole window; a 1000-pixel move would leave the image, so the window must stop
        // against the right and bottom edges with its size unchanged.
        w = window();
        drag(w.centerX(), w.centerY(), w.centerX() + 1000, w.centerY() + 1000);
        RectF moved = window();
        assertEquals(image.right, moved.right, 1);
        assertEquals(image.bottom, moved.bottom, 1);
        assertEquals(w.width(), moved.width(), 1);
        assertEquals(w.height(), moved.height(), 1);
    }

    @Test
    public void ratioButtonsLockTheWindowToTheirRatioAndCustomFreesIt() {
        // Each row pairs a ratio button id with the width and height it must lock. For example,
        // ratio14 expects 9:16, a width over height of 0.5625; the 0.02 tolerance allows small
        // rounding.
        int[][] ratios = {{R.id.square, 1, 1}, {R.id.ratio1, 1, 2}, {R.id.ratio2, 2, 1}, {R.id.ratio3, 2, 3},
                {R.id.ratio4, 3, 2}, {R.id.ratio5, 3, 4}, {R.id.ratio6, 3, 5}, {R.id.ratio7, 4, 3}, {R.id.ratio8, 4, 5},
                {R.id.ratio9, 4, 7}, {R.id.ratio10, 5, 3}, {R.id.ratio11, 5, 4}, {R.id.ratio12, 5, 6},
                {R.id.ratio13, 5, 7}, {R.id.ratio14, 9, 16}, {R.id.ratio15, 16, 9}};
        for (int[] ratio : ratios) {
            activity.findViewById(ratio[0]).performClick();
            RectF w = window();
            assertEquals((float) ratio[1] / ratio[2], w.width() / w.height(), 0.02f);
            // A 30 by 5 corner drag is not in the locked ratio, so the window must adjust its
            // other side to keep the ratio.
            drag(w.right, w.bottom, w.right - 30, w.bottom - 5);
            assertEquals((float) ratio[1] / ratio[2], window().width() / window().height(), 0.02f);
        }

        // Choosing a locked ratio and then cutom must free the window again, so the right and
        // bottom edges follow a 60 by 10 drag independently.
        activity.findViewById(R.id.ratio2).performClick();
        activity.findViewById(R.id.cutom).performClick();
        RectF w = window();
        drag(w.right, w.bottom, w.right - 60, w.bottom - 10);
        assertEquals(w.right - 60, window().right, 1);
        assertEquals(w.bottom - 10, window().bottom, 1);
    }

    @Test
    public void doneReturnsTheWindowAsFractionsOnce() {
        RectF w = window();
        // The first drag pins the top-left to the image's top-left. The second pulls the
        // bottom-right corner to the image's horizontal centre and far below, where it is held at
        // the bottom edge, so the window spans the left half: 0, 0, 0.5, 1 as fractions.
        drag(w.left, w.top, w.left - 500, w.top - 500);
        drag(w.right, w.bottom, image.centerX(), w.bottom + 500);
        Robo.click(activity.findViewById(R.id.done));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(activity.imageUri, result.getData());
        // The result carries the window as four colon-separated fractions of the image, in the
        // order the expected array lists them.
        String[] points = result.getStringExtra("imageCropPoints").split(":");
        float[] expected = {0f, 0f, 0.5f, 1f};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], Float.parseFloat(points[i]), 0.01f);
        }
        assertTrue(activity.isFinishing());

        // After done the screen is finishing. A later drag and a second done must leave the result
        // already set, so the crop points are compared with the first result.
        drag(image.centerX(), image.centerY(), image.centerX() - 20, image.centerY());
        activity.findViewById(R.id.done).performClick();
        assertEquals(result.getStringExtra("imageCropPoints"), shadowOf(activity).getResultIntent().getStringExtra("imageCropPoints"));
    }

    @Test
    public void backClosesTheScreen() {
        // Back closes the screen with a cancelled result, so the caller gets no crop points.
        activity.findViewById(R.id.btn_bck).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
