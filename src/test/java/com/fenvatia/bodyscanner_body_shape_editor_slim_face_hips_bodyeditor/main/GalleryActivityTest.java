/*
 * Checks the screen that lists saved pictures. Before each test, a tall and a wide PNG are written
 * into the app's folder under public DCIM, and the wide one is given the later modification time.
 * open() builds the screen and returns once the grid has a child or the empty text shows.
 * assertOpened follows the intent that a tap or the long-press Open fires into a real editor and
 * checks that the editor shows that picture in its proportions. The tests cover order and
 * thumbnail sizes, opening only once on repeated taps, the long-press dialog, and leaving.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    File folder;
    File tall;
    File wide;

    @Before
    public void saveTwoPictures() throws Exception {
        // The folder is named by the app's storage_folderName string, the same folder the editor's
        // save test expects saved files in.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                RuntimeEnvironment.getApplication().getString(R.string.storage_folderName));
        tall = Robo.png(new File(folder, "Image_1.png"), 100, 200, c -> { });
        wide = Robo.png(new File(folder, "Image_2.png"), 200, 100, c -> { });
        // The modification times are set far apart, so the newest-first order does not depend on
        // how quickly the two files were written; wide is the newer one.
        tall.setLastModified(1000000L);
        wide.setLastModified(2000000L);
    }

    static ActivityController<GalleryActivity> open() throws InterruptedException {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity activity = controller.get();
        // Either condition ends the wait, so one helper serves both a folder with pictures and an
        // empty one. The controller is returned so a caller can drive later lifecycle steps.
        Robo.waitFor(() -> activity.gridView.getChildCount() > 0 || activity.noItemText.getVisibility() == View.VISIBLE);
        return controller;
    }

    /** The editor opens on the picture, whole and in its proportions. */
    static void assertOpened(GalleryActivity activity, File file) throws InterruptedException {
        // This reads the next started intent, so it must be called right after the action that
        // opened the editor, and each call consumes that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The wait ends either when the editor finishes, which the next assertion rejects, or once
        // it has a drawable.
        Robo.waitFor(() -> editor.isFinishing() || editor.imageView.getDrawable() != null);
        assertFalse(editor.isFinishing());
        Bitmap shown = ((BitmapDrawable) editor.imageView.getDrawable()).getBitmap();
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        // Only the width-to-height ratio is compared, within 0.02, because the editor shows the
        // picture at a different size than the file has.
        assertEquals((float) picture.getWidth() / picture.getHeight(), (float) shown.getWidth() / shown.getHeight(), 0.02f);
    }

    @Test
    public void gridShowsThePicturesNewestFirstInTheirProportions() throws Exception {
        GalleryActivity activity = open().get();
        // imageUris holds file Uris newest first, so wide comes before tall.
        assertEquals(Uri.fromFile(wide), activity.imageUris.get(0));
        assertEquals(Uri.fromFile(tall), activity.imageUris.get(1));
        ImageView first = (ImageView) ((ViewGroup) activity.gridView.getChildAt(0)).getChildAt(0);
        ImageView second = (ImageView) ((ViewGroup) activity.gridView.getChildAt(1)).getChildAt(0);
        // Each thumbnail is thumbnailWidth wide, and its height follows the picture's ratio. With
        // a width of 300, the 200 by 100 picture gets 150 and the 100 by 200 one gets 600.
        int width = (int) activity.thumbnailWidth;
        assertEquals(width, first.getLayoutParams().width);
        assertEquals(width / 2, first.getLayoutParams().height);
        assertEquals(width * 2, second.getLayoutParams().height);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.noItemText.getVisibility());

        // With both files deleted, a new screen must show the no-item text instead of an empty
        // grid.
        assertTrue(tall.delete() && wide.delete());
        assertEquals(View.VISIBLE, open().get().noItemText.getVisibility());
    }

    @Test
    public void tapOpensThePictureOnce() throws Exception {
        GalleryActivity activity = open().get();
        GridView grid = activity.gridView;
        // The main looper is run two seconds ahead, so anything queued on it for that time has run
        // before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Position 1 is the older, tall picture. An immediate second tap must start nothing, so a
        // burst of taps opens the editor once.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertOpened(activity, tall);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressOffersOpenDeleteAndCancel() throws Exception {
        GalleryActivity activity = open().get();
        GridView grid = activity.gridView;
        // The long-click listener is called directly for position 0, the wide picture, and the
        // dialog it shows is then used.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Robo.click(ShadowDialog.getLatestDialog().findViewById(R.id.open));
        assertOpened(activity, wide);
        // Choosing Open must also close the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // Delete removes the file from storage. The list and grid must then shrink to the one
        // remaining picture, and the wait allows that update to come later.
        Robo.click(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        assertFalse(wide.exists());
        Robo.waitFor(() -> activity.imageUris.size() == 1 && grid.getChildCount() == 1);
        assertEquals(Uri.fromFile(tall), activity.imageUris.get(0));

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog, and tall stays on disk.
        Robo.click(dialog.findViewById(R.id.cancel));
        assertFalse(dialog.isShowing());
        assertTrue(tall.exists());
    }

    @Test
    public void backLeavesAndClearsWhatWasKept() throws Exception {
        ActivityController<GalleryActivity> controller = open();
        Robo.click(controller.get().findViewById(R.id.btn_back));
        assertTrue(controller.get().isFinishing());
        // Constant.shouldShowAds is called with the activity before teardown. After pause, stop
        // and destroy, the shared Constant.prefs must be null, so destroying the screen clears
        // that static state.
        Constant.shouldShowAds(controller.get());
        controller.pause().stop().destroy();
        assertNull(Constant.prefs);
    }
}
