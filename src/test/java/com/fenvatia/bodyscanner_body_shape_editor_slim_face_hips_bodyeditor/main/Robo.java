/*
 * Drives the app's screens from Robolectric tests by hand: it grants permissions, taps views,
 * sends touch events, writes picture files and steps the main looper. openEditor chains the other
 * helpers in the program's own order: startOption, then pickIntoCrop, then the crop result, then
 * MainActivity built from the intent OptionActivity started. Work posted to the main thread runs
 * only when a helper idles the looper, so callers rely on waitFor or click for it to happen.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Set-up shared by the screen tests. */
final class Robo {
    /**
     * Granted all at once by startOption, before the activity is built.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Runs what is due on the main thread until the condition holds (worker threads post there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A twenty-second deadline; the do-while checks at least once even if it has already
        // passed.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Sleeping lets worker threads make progress before the next idle runs whatever they
            // posted.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // One last check after the deadline, so a condition met during the final sleep still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A tap, past the screens' 1500 ms double-tap guard. */
    static void click(View view) {
        // idleFor moves the looper's clock forward and runs every task due by then, so earlier
        // posted work finishes before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // performClick answers true only when a click listener was called, so a view without one
        // fails the test.
        assertTrue(view.performClick());
        // Runs whatever the click handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; after ACTION_DOWN the returned
        // flag decides whether the view receives the rest of the gesture.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        // Hands the event back to the shared pool once it has been dispatched.
        event.recycle();
        return handled;
    }

    /** A picture file drawn by the given painter. */
    static File png(File file, int width, int height, Consumer<Canvas> painter) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        painter.accept(new Canvas(bitmap));
        // Creates any missing parent folders; PNG is lossless, so the quality of 100 has no
        // effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Bitmap snapshot(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static OptionActivity startOption(boolean granted) {
        // Granting first means the permissions are in place when setup creates, starts and resumes
        // the activity.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(OptionActivity.class).setup().get();
    }

    /** Picks the file in the gallery; returns the intent that OptionActivity starts CropActivity with. */
    static Intent pickIntoCrop(OptionActivity activity, File file) {
        click(activity.findViewById(R.id.btn_gal));
        // The chooser was started for a result; receiveResult uses that intent's request code to
        // reach onActivityResult with the picked file's uri.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the editor as the program does: gallery pick, crop, then OptionActivity's crop result. */
    static MainActivity openEditor(File file, String cropPoints) throws InterruptedException {
        OptionActivity option = startOption(true);
        Intent crop = pickIntoCrop(option, file);
        // The crop result passes back the same uri, plus the crop points under the extra key
        // imageCropPoints.
        shadowOf(option).receiveResult(crop, Activity.RESULT_OK,
                new Intent().setData(crop.getData()).putExtra("imageCropPoints", cropPoints));
        Intent edit = shadowOf(option).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        // Stops as soon as the image is shown or the activity finishes, so a failed load returns
        // early instead of timing out.
        waitFor(() -> main.isFinishing() || main.imageView.getDrawable() != null);
        // Runs anything posted alongside setting the image.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
