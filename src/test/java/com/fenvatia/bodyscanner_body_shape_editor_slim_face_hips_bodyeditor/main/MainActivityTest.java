/*
 * Checks the warp editor screen. Pictures are written with Robo.png and opened through
 * Robo.openEditor with a crop-points string, then touched, clicked and captured with
 * Robo.snapshot. darkPixels reduces a capture to a count of dark pixels and their mean x, which
 * lets the tests measure whether a stroke moved, shrank or grew the black square without comparing
 * exact pixels. The tests cover fitting the cropped part to the screen, the warp modes and
 * restore, holding compare, saving with the watermark and its failures, and the unsaved-changes
 * prompt on back.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** A white square picture with a black square in its middle. */
    static MainActivity openOnASquare() throws Exception {
        File file = Robo.png(new File(Environment.getExternalStorageDirectory(), "sq.png"), 320, 320, c -> {
            c.drawColor(Color.WHITE);
            Paint black = new Paint();
            // A new Paint draws in black by default, so the 20 by 20 square gives the roughly 400
            // dark pixels the warp test starts from, centred near x 160.
            c.drawRect(150, 150, 170, 170, black);
        });
        // The crop points 0.0:0.0:1.0:1.0 keep the whole picture.
        return Robo.openEditor(file, "0.0:0.0:1.0:1.0");
    }

    static int[] darkPixels(View view) {
        return darkPixels(Robo.snapshot(view));
    }

    /**
     * Returns the count and the mean x, with a mean of 0 when nothing is dark so there is no
     * division by zero. A pixel counts as dark when red and green are both below 128. For example,
     * dark pixels at x 150 to 169 on every row give a mean of 159.
     */
    static int[] darkPixels(Bitmap shot) {
        int count = 0;
        long sumX = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                if (Color.red(shot.getPixel(x, y)) < 128 && Color.green(shot.getPixel(x, y)) < 128) {
                    count++;
                    sumX += x;
                }
            }
        }
        return new int[]{count, count == 0 ? 0 : (int) (sumX / count)};
    }

    /**
     * A horizontal stroke at height y is one down, 21 moves stepping from fromX to toX in
     * twentieths, and an up. With fromX equal to toX it presses in one spot, which is how the
     * pull, erase and push checks apply a mode.
     */
    static void stroke(View view, float fromX, float toX, float y) {
        Robo.touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 0; i <= 20; i++) {
            Robo.touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 20, y);
        }
        Robo.touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    @Test
    public void editorShowsJustTheCroppedPartFittedToTheScreen() throws Exception {
        File file = Robo.png(new File(Environment.getExternalStorageDirectory(), "two.png"), 200, 100, c -> {
            c.drawColor(Color.RED);
            Paint blue = new Paint();
            blue.setColor(Color.BLUE);
            c.drawRect(100, 0, 200, 100, blue);
        });
        // The shown part is square and blue, which fits reading the points as left 0.5, top 0,
        // width 0.5 and height 1: the 100 by 100 blue right half.
        MainActivity activity = Robo.openEditor(file, "0.5:0.0:0.5:1.0");
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        Bitmap shown = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        // That part is scaled to the display width on both sides, and the warp view is just as
        // wide and shows blue near its bottom-right.
        assertEquals(width, shown.getWidth());
        assertEquals(width, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(2, 2));
        assertEquals(width, activity.warpView.getWidth());
        assertEquals(Color.BLUE, Robo.snapshot(activity.warpView).getPixel(width - 3, width - 3));

        // A square picture in a view twice as tall as wide shows whole, its top-left corner included.
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        square.setPixel(0, 0, Color.BLUE);
        WarpView tall = new WarpView(activity);
        tall.setWarpBitmap(square);
        tall.layout(0, 0, 100, 200);
        // In a 100 by 200 view, the 100 by 100 picture is fitted by width and centred vertically,
        // filling rows 50 to 149. So (0,50) is the blue corner and (99,149) is the last red pixel.
        assertEquals(Color.BLUE, Robo.snapshot(tall).getPixel(0, 50));
        assertEquals(Color.RED, Robo.snapshot(tall).getPixel(99, 149));

        // Opening a missing file must finish the editor and show the picUpImg toast.
        MainActivity broken = Robo.openEditor(new File(file.getParent(), "missing.png"), "0:0:1:1");
        assertTrue(broken.isFinishing());
        assertEquals(broken.getString(R.string.picUpImg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachModeWarpsThePictureAndRestoreUndoesIt() throws Exception {
        MainActivity activity = openOnASquare();
        View warp = activity.warpView;
        int[] original = darkPixels(warp);
        // About 400 dark pixels, within 40. The move layout starts selected, which shows as its
        // colorBack background.
        assertEquals(400, original[0], 40);
        assertEquals(((ColorDrawable) activity.findViewById(R.id.lay_move).getBackground()).getColor(),
                activity.getColor(R.color.colorBack));

        // In move mode a stroke from x 140 to 180 along the square's row drags dark pixels right,
        // so their mean x must rise by more than 3.
        stroke(warp, 140, 180, 160);
        assertTrue(darkPixels(warp)[1] > original[1] + 3);
        // After drawWarp(null, true), the warp bitmap must hold about as many dark pixels as the
        // view's capture, within 10.
        activity.warpView.drawWarp(null, true);
        assertEquals(darkPixels(warp)[0], darkPixels(activity.warpView.getWarpBitmap())[0], 10);
        // Restore must give back the exact original count.
        Robo.click(activity.findViewById(R.id.btn_restore));
        assertEquals(original[0], darkPixels(warp)[0]);

        // Selecting pull moves the highlight: pull gets colorBack and move's background colour
        // drops to 0.
        Robo.click(activity.findViewById(R.id.lay_pull));
        assertEquals(activity.getColor(R.color.colorBack), ((ColorDrawable) activity.findViewById(R.id.lay_pull).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.lay_move).getBackground()).getColor());
        // Pressing at the square's centre in pull mode must shrink the dark area below 80 percent
        // of the original.
        stroke(warp, 160, 160, 160);
        int pulled = darkPixels(warp)[0];
        assertTrue(pulled < original[0] * 0.8);

        Robo.click(activity.findViewById(R.id.lay_erase));
        stroke(warp, 160, 160, 160);
        // Erase at the same spot must come back to within a quarter of what pull removed. With 400
        // originally and 300 after pull, the count must be within 25 of 400.
        assertTrue(Math.abs(darkPixels(warp)[0] - original[0]) < (original[0] - pulled) / 4);

        Robo.click(activity.findViewById(R.id.lay_push));
        stroke(warp, 160, 160, 160);
        // Push must grow the dark area above 120 percent, and restore must again give the exact
        // original count.
        assertTrue(darkPixels(warp)[0] > original[0] * 1.2);
        Robo.click(activity.findViewById(R.id.btn_restore));
        assertEquals(original[0], darkPixels(warp)[0]);
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() throws Exception {
        MainActivity activity = openOnASquare();
        View compare = activity.findViewById(R.id.compare);
        // While compare is held, the plain image view shows and the warp view is gone. On release
        // the warp view returns and the image view becomes INVISIBLE rather than GONE.
        Robo.touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, activity.imageView.getVisibility());
        assertEquals(View.GONE, activity.warpView.getVisibility());
        Robo.touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, activity.warpView.getVisibility());
        assertEquals(View.INVISIBLE, activity.imageView.getVisibility());
    }

    @Test
    public void saveWritesTheWarpedPictureWithTheWatermark() throws Exception {
        MainActivity activity = openOnASquare();
        // A move stroke is made first so the saved file holds a warp; warped[0] is the dark count
        // shown before saving.
        stroke(activity.warpView, 140, 180, 160);
        int[] warped = darkPixels(activity.warpView);
        Robo.click(activity.findViewById(R.id.save));
        // The save completes later, so the test waits for any toast.
        Robo.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), next.getComponent().getClassName());
        // The saved path reaches OptionActivity as the path extra. The file goes in the
        // storage_folderName folder under public DCIM and is named Image_, then digits, then .png.
        File saved = new File(next.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                activity.getString(R.string.storage_folderName)), saved.getParentFile());
        assertTrue(saved.getName().matches("Image_\\d+\\.png"));

        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The file keeps the picture's 320-pixel width rather than the screen size.
        assertEquals(320, picture.getWidth());
        int dark = 0;
        // Only x 120 to 219 and y 120 to 199 around the square are counted, which keeps the
        // watermark near the corner out of the count.
        for (int y = 120; y < 200; y++) {
            for (int x = 120; x < 220; x++) {
                if (Color.red(picture.getPixel(x, y)) < 128) dark++;
            }
        }
        assertEquals(warped[0], dark, 10);
        // Forty pixels in from the bottom-right corner, the watermark must show as strong red
        // (above 200) with blue below 150.
        int mark = picture.getPixel(320 - 40, 320 - 40);
        assertTrue(Color.red(mark) > 200 && Color.blue(mark) < 150);

        // A later save whose canvas cannot be captured says so, and its dialog closes.
        ShadowToast.reset();
        // With the canvas layout's width set to 0 there is nothing to capture, so a second save
        // must report save_err and close its dialog.
        activity.canvasLayout.getLayoutParams().width = 0;
        activity.canvasLayout.requestLayout();
        Robo.click(activity.findViewById(R.id.save));
        Robo.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.save_err), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveThatCannotWriteSaysSo() throws Exception {
        MainActivity activity = openOnASquare();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A plain file is made where the save folder goes, so the folder cannot be created or
        // written into. Save must show save_err and pass on no path.
        assertTrue(new File(dcim, activity.getString(R.string.storage_folderName)).createNewFile());
        Robo.click(activity.findViewById(R.id.save));
        Robo.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.save_err), ShadowToast.getTextOfLatestToast());
        Intent last = shadowOf(activity).getNextStartedActivity();
        assertTrue(last == null || last.getStringExtra("path") == null);
    }

    @Test
    public void backAsksAboutUnsavedChanges() throws Exception {
        MainActivity activity = openOnASquare();
        Robo.click(activity.findViewById(R.id.back));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back on the editor shows a dialog whose header is the unsave string.
        assertEquals(activity.getString(R.string.unsave), ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        // Yes closes the dialog and keeps the editor; no, reached here through onBackPressed,
        // leaves.
        Robo.click(dialog.findViewById(R.id.yes));
        assertTrue(!dialog.isShowing() && !activity.isFinishing());

        activity.onBackPressed();
        Robo.click(ShadowDialog.getLatestDialog().findViewById(R.id.no));
        assertTrue(activity.isFinishing());
        // The watermark's animation does not start again once the editor is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The listener is added only after two seconds have run, then five more seconds are run,
        // and no start may be counted. An AtomicInteger lets the anonymous listener change the
        // captured counter.
        AtomicInteger starts = new AtomicInteger();
        activity.inAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starts.incrementAndGet();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, starts.get());
    }
}
