/*
 * Checks the start screen and where each of its buttons leads. Every screen is made by
 * Robo.startOption: with false the permission dialog appears, and with true no further dialog
 * appears. The tests follow the request codes the screen uses: 1010 for permissions, 1011 for app
 * settings, 9072 for the gallery chooser, 9062 for the camera, 1913 for crop and 1012 for premium.
 * They also check that each result leads to the next screen: a gallery pick or a photo goes to
 * crop, and a crop result goes to the editor.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionActivityTest {

    @Test
    public void startShowsButtonsInTheFontAndAsksForPermissions() {
        OptionActivity activity = Robo.startOption(false);
        for (int id : new int[]{R.id.txtCamera, R.id.txtGallery, R.id.txtCreation, R.id.btn_privacy, R.id.txt_gopremium}) {
            // All five labels must share the activity's one typeface object, checked by identity.
            assertSame(activity.typeface, ((TextView) activity.findViewById(id)).getTypeface());
        }
        // Without permissions, a dialog describes them, and its settings button starts hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.permission_des) != null);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.settings).getVisibility());
        // A second screen started with true adds no dialog, so only the first one has been shown.
        assertTrue(Robo.startOption(true) != null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deniedPermissionsLeadToTheAppSettingsAndAreCheckedAgain() {
        OptionActivity activity = Robo.startOption(false);
        // OK on the dialog requests three permissions with code 1010.
        Robo.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1010, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);

        // Denying all three shows the dialog again, now with settings visible. Settings opens the
        // app's own details page with code 1011 and a package: Uri.
        activity.onRequestPermissionsResult(1010, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        View settings = again.findViewById(R.id.settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        Robo.click(settings);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1011, opened.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.intent.getDataString());

        int shown = ShadowDialog.getShownDialogs().size();
        // Coming back from settings checks permissions again. While they are still denied, one
        // more dialog is shown; after Robo.PERMISSIONS are granted, the same result shows none, so
        // the count stays at shown + 1.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        shadowOf(activity.getApplication()).grantPermissions(Robo.PERMISSIONS);
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void galleryPickGoesToCropAsAFileUri() throws Exception {
        OptionActivity activity = Robo.startOption(true);
        File file = Robo.png(new File(Environment.getExternalStorageDirectory(), "a.png"), 20, 10, c -> { });
        // The gallery button starts a chooser with code 9072 that wraps an ACTION_PICK for any
        // image type in EXTRA_INTENT.
        Robo.click(activity.findViewById(R.id.btn_gal));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9072, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1913, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("file://" + file.getPath(), crop.intent.getDataString());

        // A result without a data intent shows an alert with picUpImg instead of opening crop.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.picUpImg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cameraWritesIntoTempJpgThroughTheFileProvider() {
        OptionActivity activity = Robo.startOption(true);
        // The camera button creates temp.jpg in external storage before the camera starts. It
        // passes that file as EXTRA_OUTPUT through a content Uri under the app's .provider
        // authority rather than a file Uri.
        Robo.click(activity.findViewById(R.id.btn_cam));
        File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        assertTrue(temp.exists());
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9062, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".provider", output.getAuthority());

        // Even with no data intent, the camera result starts crop on a file Uri of temp.jpg, where
        // the camera was told to write.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(temp), crop.getData());
    }

    @Test
    public void cropResultOpensTheEditor() throws Exception {
        OptionActivity activity = Robo.startOption(true);
        Intent crop = Robo.pickIntoCrop(activity, Robo.png(new File(Environment.getExternalStorageDirectory(), "a.png"), 20, 10, c -> { }));
        // A crop reply with RESULT_OK must start MainActivity with the same Uri and the
        // crop-points string passed on unchanged.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().setData(crop.getData()).putExtra("imageCropPoints", "0.0:0.0:0.5:1.0"));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(crop.getData(), edit.getData());
        assertEquals("0.0:0.0:0.5:1.0", edit.getStringExtra("imageCropPoints"));
    }

    @Test
    public void privacyMyCreationsAndPremiumOpenTheirScreens() {
        OptionActivity activity = Robo.startOption(true);
        // Privacy opens the privacy_policy string as an ACTION_VIEW Uri, creations opens
        // GalleryActivity, and premium starts MainActivity for a result with code 1012.
        Robo.click(activity.findViewById(R.id.btn_privacy));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(activity.getString(R.string.privacy_policy), web.getDataString());

        Robo.click(activity.findViewById(R.id.btn_myCreation));
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Robo.click(activity.findViewById(R.id.btn_premium));
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1012, premium.requestCode);
        assertEquals(MainActivity.class.getName(), premium.intent.getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingWithTheAdContainer() {
        OptionActivity activity = Robo.startOption(true);
        FrameLayout first = activity.adContainer;
        // The exit dialog puts the current adContainer in its frame as the first child. Yes keeps
        // the screen and replaces adContainer with a new one, which the next dialog then holds.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(first, ((FrameLayout) dialog.findViewById(R.id.frameLayout)).getChildAt(0));
        Robo.click(dialog.findViewById(R.id.yes));
        assertTrue(!dialog.isShowing() && !activity.isFinishing());
        assertNotSame(first, activity.adContainer);

        activity.onBackPressed();
        Dialog second = ShadowDialog.getLatestDialog();
        assertSame(activity.adContainer, ((FrameLayout) second.findViewById(R.id.frameLayout)).getChildAt(0));
        // A temporary SecurityManager turns System.exit into a SecurityException that carries the
        // status, and allows every other permission check. This lets the test confirm that no ends
        // the process with status 0 without stopping the test JVM; finally puts back the previous
        // manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            second.findViewById(R.id.no).performClick();
            fail("the process was not ended");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The screen must be finishing as well.
        assertTrue(activity.isFinishing());
    }
}
