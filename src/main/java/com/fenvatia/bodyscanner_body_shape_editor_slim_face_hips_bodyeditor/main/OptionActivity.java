/*
 * Serves as the start screen: the user takes a photo with the camera or picks one from the
 * gallery, the image goes to CropActivity, and the cropped Uri plus its crop points are then
 * handed to MainActivity. Numeric request codes tie the launches to onActivityResult: 9062 camera,
 * 9072 gallery, 1913 crop, 1012 premium, 1011 app settings, and 1010 for the runtime permission
 * request. The temp file is shared between the camera listener and the 9062 result. The
 * "isAdsDisabled" preference decides whether ads load and which text the premium label shows. A
 * native ad container is loaded ahead of time and placed in the exit dialog, and every button
 * click goes through a 1.5-second debounce.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;
import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OptionActivity extends Activity {

    /**
     * Set in onCreate to the display width minus a 4 dp margin.
     */
    public static int screenWidth;
    Typeface typeface;
    CheckBilling checkBilling;
    FrameLayout adContainer;
    TextView txtPremium;
    SharedPreferences adsPrefs;
    /**
     * Time of the last accepted click, on the elapsedRealtime clock; isClickAllowed reads and
     * updates it.
     */
    private long mLastClickTime = 0;
    /**
     * Becomes true once a permission request ends with a permission still missing, so later
     * permission dialogs also show the Settings button.
     */
    private boolean permissionDenied = false;
    /**
     * Points at temp.jpg in external storage; the camera writes into it and the 9062 result reads
     * it back.
     */
    File temp;

    // Check internet connection availability
    private boolean isConnect() {
        // getActiveNetworkInfo can return null when no network is active, hence the null check
        // before isConnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    // Show error dialog if pick photo failed
    private void showPhotoPickFailedDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(
                OptionActivity.this, android.R.style.Theme_DeviceDefault_Dialog)
                .setMessage(ImageUtils.getTypefaceText(this, typeface, R.string.picUpImg))
                .setPositiveButton(
                        ImageUtils.getTypefaceText(this, typeface, R.string.ok),
                        new AlertCancelListener()).create();

        // The animation style must be set on the window attributes before show() for it to apply.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        alertDialog.show();
    }

    public boolean isClickAllowed() {
        // The time is stored only when a click is accepted, so the 1500 ms window counts from the
        // last accepted click. For example, clicks at 10000 and 11000 ms give 1000 < 1500, so the
        // second is rejected; a click at 11600 gives 1600 and is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
            return false;
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }


    public void showPermissionDialog() {
        // The dialog is not cancelable, so it closes only through OK or the Settings button, and
        // each of those dismisses it itself.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.permissionsdialog);
        dialog.setTitle(getResources().getString(R.string.permission));
        dialog.setCancelable(false);

        TextView textView = (TextView) dialog.findViewById(R.id.permission_des);
        TextView txtDes = (TextView) dialog.findViewById(R.id.permission_des1);
        TextView cameraAccess = (TextView) dialog.findViewById(R.id.camera_access_reason);
        cameraAccess.setText("(" + getResources().getString(R.string.camera_access_reason) + ")");
        TextView storageAccess = (TextView) dialog.findViewById(R.id.storage_access_reason);
        storageAccess.setText("(" + getResources().getString(R.string.storage_access_reason) + ")");
        Button okBtn = (Button) dialog.findViewById(R.id.ok);


        // OK starts the runtime request with code 1010, and the result comes back in
        // onRequestPermissionsResult.
        okBtn.setOnClickListener(new RequestPermissionListener(dialog));
        // Open Settings screen if user denies permission
        if (permissionDenied) {
            // The Settings button is visible only after a denial, because at that point
            // requestPermissions may no longer show the system prompt.
            Button settingsBtn = (Button) dialog.findViewById(R.id.settings);
            settingsBtn.setVisibility(View.VISIBLE);
            settingsBtn.setOnClickListener(new AppSettingsListener(dialog));
        }

        dialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK skip every branch in here, though the 1011 check below
        // still runs.
        if (resultCode == Activity.RESULT_OK) {

            // Camera (9062), premium (1012) and crop (1913) results may arrive with null data. The
            // camera writes to temp.jpg through EXTRA_OUTPUT rather than returning data. For crop,
            // a null data throws inside its try block and ends in the failure dialog.
            if (data == null && requestCode != 9062 && requestCode != 1012 && requestCode != 1913) {
                showPhotoPickFailedDialog();
            } else {
                // Handle photo picked from gallery
                if (requestCode == 9072) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        String selectedImagePath = ImageUtils.getImagePath(imageUri, this);
                        if (selectedImagePath != null) {
                            imageUri = Uri.parse("file://" + selectedImagePath);
                            Intent intent = new Intent(OptionActivity.this, CropActivity.class);
                            intent.setData(imageUri);
                            intent.putExtra("from", "main");
                            // Crop results return under 1913 and are handled further down in this
                            // method.
                            startActivityForResult(intent, 1913);
                        } else {
                            showPhotoPickFailedDialog();
                        }
                    } else {
                        showPhotoPickFailedDialog();
                    }
                }
                // Handle camera capture
                if (requestCode == 9062) {
                    try {
                        // The path is rebuilt the same way as in CameraCaptureListener. Only the
                        // file's existence is checked, not its size.
                        temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                        if (temp != null && temp.exists()) {
                            Uri selectedImageUri = Uri.fromFile(temp);
                            if (selectedImageUri != null) {
                                Intent intent = new Intent(OptionActivity.this, CropActivity.class);
                                intent.setData(selectedImageUri);
                                intent.putExtra("from", "main");
                                startActivityForResult(intent, 1913);
                            } else {
                                showPhotoPickFailedDialog();
                            }
                        } else {
                            showPhotoPickFailedDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showPhotoPickFailedDialog();
                    }
                }
                // Handle cropped image result
                if (requestCode == 1913) {
                    try {
                        // When the crop result carries no extras, nothing happens and no dialog is
                        // shown.
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Uri imageUri = data.getData();
                            String values = extras.getString("imageCropPoints");
                            if (imageUri != null) {
                                Intent intent = new Intent(OptionActivity.this, MainActivity.class);
                                intent.setData(imageUri);
                                // The crop points string is passed on unchanged and may be null if
                                // the crop screen did not set it.
                                intent.putExtra("imageCropPoints", values);
                                startActivity(intent);
                            } else {
                                showPhotoPickFailedDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showPhotoPickFailedDialog();
                    }
                }

                if (requestCode == 1012) {
                    // The flag is re-read after the premium screen returns, so the label switches
                    // to "manage purchase" once ads are disabled.
                    adsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean adsDisabled = adsPrefs.getBoolean("isAdsDisabled", false);
                    if (adsDisabled) {
                        txtPremium.setText(getResources().getString(R.string.managePurchase));
                    }
                }
            }
        }

        // Check if all required permissions are granted after returning from settings
        if ((requestCode == 1011 && Build.VERSION.SDK_INT >= 23)) {
            // If the user comes back from Settings with any of the three permissions still
            // missing, the dialog is shown again.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            }
        }

    }

    public void onBackPressed() {
        // Back shows the exit confirmation instead of closing the activity.
        showExitDialog();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is drawn full-screen from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_option);

        // Initialise AdMob
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_ad_unit_id));

        // Constructed here but not otherwise referenced in this class.
        checkBilling = new CheckBilling();
        adsPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean adsDisabled = adsPrefs.getBoolean("isAdsDisabled", false);
        // When ads are disabled, adContainer stays null; showExitDialog checks for that before
        // adding it.
        if (!adsDisabled) {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The ad is still requested while offline; only the view is hidden, based on
            // connectivity at creation time.
            if (!isConnect()) {
                adView.setVisibility(View.GONE);
            }
            // An off-screen container preloads a native ad so the exit dialog can show it right
            // away.
            adContainer = new FrameLayout(getApplicationContext());
            NativeAdsHelper nativeAdsHelper = new NativeAdsHelper();
            nativeAdsHelper.loadNativeAd(this, adContainer, true);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // To show permission dialog if all 3 permissions not granted
                showPermissionDialog();
            }
        }
        // get the screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int wt = displayMetrics.widthPixels;
        int marginLeft = Constant.dpToPx(this, 4);
        int height = displayMetrics.heightPixels;
        int marginBottom = Constant.dpToPx(this, 109);

        // get the screen size
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;
        int marginLft = Constant.dpToPx(this, 4);
        // For example, on a 1080-pixel-wide display, if dpToPx returns 12 for 4 dp, screenWidth
        // becomes 1068.
        screenWidth = width - marginLft;
        int heigh = display.heightPixels;
        int marginBtm = Constant.dpToPx(this, 109);

        // One font from assets is applied to every label here and to the dialog text in
        // showPhotoPickFailedDialog.
        typeface = Typeface.createFromAsset(getAssets(), "simple.ttf");

        // Kept as a field because onResume and the 1012 result change its text later.
        txtPremium = (TextView) findViewById(R.id.txt_gopremium);
        txtPremium.setTypeface(typeface);

        // For full privacy policy
        TextView aboutBtn = (TextView) findViewById(R.id.btn_privacy);
        aboutBtn.setTypeface(typeface);
        aboutBtn.setOnClickListener(new PrivacyPolicyListener());

        ((TextView) findViewById(R.id.txtCamera)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txtGallery)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txtCreation)).setTypeface(typeface);

        RelativeLayout premiumBtn = (RelativeLayout) findViewById(R.id.btn_premium);
        // Premium opens for result 1012 so the label can be refreshed when it returns.
        premiumBtn.setOnClickListener(new PremiumClickListener());

        ImageButton cameraBtn = (ImageButton) findViewById(R.id.btn_cam);
        // Pick image from camera for resize/ crop
        cameraBtn.setOnClickListener(new CameraCaptureListener());
        // Pick image from gallery for resize/ crop
        ImageButton imgGalleryBtn = (ImageButton) findViewById(R.id.btn_gal);
        // The gallery picker returns under 9072.
        imgGalleryBtn.setOnClickListener(new PickImageListener());

        ImageButton myCreationBtn = (ImageButton) findViewById(R.id.btn_myCreation);
        // Open gallery screen
        myCreationBtn.setOnClickListener(new GalleryOpenListener());
    }

    class PrivacyPolicyListener implements View.OnClickListener {
        public void onClick(View arg0) {
            if (isClickAllowed()) {
                // The URL comes from a string resource and opens in whatever app handles
                // ACTION_VIEW.
                String privacyPolicyUrl = getResources().getString(R.string.privacy_policy);
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(privacyPolicyUrl));
                startActivity(webIntent);
            }
        }
    }

    class PremiumClickListener implements View.OnClickListener {
        public void onClick(View arg0) {
            if (isClickAllowed()) {
                Intent dialogIntent = new Intent(OptionActivity.this, MainActivity.class);
                // The "fromActivity" extra tells MainActivity how it was opened; the result
                // returns as 1012.
                dialogIntent.putExtra("fromActivity", "NoDialog");
                startActivityForResult(dialogIntent, 1012);
            }
        }
    }

    class CameraCaptureListener implements View.OnClickListener {
        public void onClick(View arg0) {
            if (isClickAllowed()) {
                try {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Any earlier temp.jpg is deleted and an empty one created, so the later
                    // existence check refers to this capture. If createNewFile fails, the file is
                    // absent and no camera is launched.
                    temp = new File(Environment
                            .getExternalStorageDirectory(), "temp.jpg");
                    if (temp.exists()) {
                        temp.delete();
                    }

                    try {
                        temp.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (temp != null && temp.exists()) {
                        // The FileProvider authority is the package name plus ".provider", and it
                        // must match a provider declared in the manifest or getUriForFile throws,
                        // which the outer catch absorbs.
                        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", temp);
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        // Each app that can handle the capture intent gets read and write access
                        // to the content Uri, so whichever camera runs can write the photo.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The photo lands in temp.jpg, and the 9062 result branch picks it up from
                        // there.
                        startActivityForResult(intent, 9062);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class PickImageListener implements View.OnClickListener {
        public void onClick(View arg0) {
            if (isClickAllowed()) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 9072);
            }
        }
    }

    class GalleryOpenListener implements View.OnClickListener {
        public void onClick(View arg0) {
            if (isClickAllowed()) {
                Intent intent = new Intent(OptionActivity.this, GalleryActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 1010, the request made by RequestPermissionListener, is handled; any other
        // code does nothing.
        switch (requestCode) {
            case 1010: {
                // If all 3 permissions granted or not skip showing permission dialog
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Below API 23, permissions are granted at install, so nothing is left to
                    // check.
                    if (Build.VERSION.SDK_INT < 23) {
                        return;
                    }
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Set permission denied flat, it helps to ask permission to open settings
                        permissionDenied = true;
                        showPermissionDialog();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Set permission denied flat, it helps to ask permission to open settings
                            permissionDenied = true;
                            showPermissionDialog();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }

    }

    public void onResume() {
        super.onResume();
        // adsPrefs is assigned in onCreate, which always runs before onResume.
        boolean adsDisabled = adsPrefs.getBoolean("isAdsDisabled", false);
        if (adsDisabled) {
            txtPremium.setText(getResources().getString(R.string.managePurchase));
        }
    }

    class RequestPermissionListener implements View.OnClickListener {
        final Dialog dialog;

        RequestPermissionListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onClick(View arg0) {
            // The three permissions are requested in one call, in the same order checked
            // elsewhere. The annotation marks this as API 23+, and the dialog that calls it is
            // shown only on those versions.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1010);
            // Dismissed right after the request so the system prompt is not covered by this
            // dialog.
            dialog.dismiss();
        }
    }

    class AppSettingsListener implements View.OnClickListener {
        final Dialog dialog;

        AppSettingsListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View arg0) {
            // Opens this app's details page in system Settings. Code 1011 makes onActivityResult
            // re-check the permissions when the user returns.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 1011);
            dialog.dismiss();
        }
    }


    // Show Exit confirmation dialog
    public void showExitDialog() {

        // Cancelable, so back or an outside touch closes the dialog like the yes button does.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        try {
            // The preloaded ad view is moved into the dialog's frame. The try block keeps the
            // dialog working if that fails, for instance if the view already has a parent.
            boolean adsDisabled = adsPrefs.getBoolean("isAdsDisabled", false);
            if (!adsDisabled) {
                if (adContainer != null) {
                    FrameLayout adplaceholder = (FrameLayout) dialog.findViewById(R.id.frameLayout);
                    adplaceholder.addView(adContainer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        dialog.findViewById(R.id.yes).setOnClickListener(new ExitDialogYesListener(dialog));
        dialog.findViewById(R.id.no).setOnClickListener(new ExitConfirmListener(dialog));

        dialog.show();

        // The dismiss listener is attached only when ads are on, and it replaces adContainer with
        // a freshly loaded one so the next exit dialog gets a view without a parent.
        boolean adsDisabled = adsPrefs.getBoolean("isAdsDisabled", false);
        if (!adsDisabled) {
            dialog.setOnDismissListener(new AdReloadOnDismissListener());
        }

    }

    class ExitDialogYesListener implements View.OnClickListener {
        final Dialog dialog;

        ExitDialogYesListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            // The yes button only cancels the dialog and leaves the activity running. Cancelling
            // also fires the dismiss listener.
            dialog.cancel();
        }
    }

    class ExitConfirmListener implements View.OnClickListener {
        final Dialog dialog;

        ExitConfirmListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The no button dismisses the dialog, finishes the activity and ends the whole process
            // with System.exit(0).
            dialog.dismiss();
            finish();
            System.exit(0);
        }
    }

    class AdReloadOnDismissListener implements Dialog.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface arg0) {
            // A new container is created because the old one stays attached to the dismissed
            // dialog's layout.
            adContainer = new FrameLayout(OptionActivity.this);
            NativeAdsHelper nativeAdsHelper = new NativeAdsHelper();
            nativeAdsHelper.loadNativeAd(OptionActivity.this, adContainer, true);
        }
    }

    class AlertCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the photo-pick failure dialog with no further action.
            dialog.cancel();
        }
    }
}
