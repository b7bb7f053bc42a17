/*
 * Hosts a photo editor: it loads an image on a worker thread, scales it to fit between the header
 * and footer, and hands it to a WarpView that reshapes it in push, pull, move or erase mode. Each
 * background job writes shared fields (sourceBitmap, or resultBitmap, saved and savedPath) and
 * then dismisses its ProgressDialog, and the dialog's dismiss listener reads those fields to do
 * the follow-up UI work. Holding the compare button shows the unedited bitmap in place of the warp
 * view. Saving captures the canvas layout, may watermark it, writes a PNG under DCIM and opens
 * OptionActivity. Most toolbar taps first try to show an interstitial ad, and a banner ad is
 * loaded at start.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;
import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own click listener for the toolbar. Every toolbar button is routed through
 * onClick by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {


    /**
     * These are the bounds the loaded bitmap is scaled into. contentHeight is the display height
     * minus the header and footer dimensions.
     */
    float screenWidth, contentHeight;
    Typeface typeface;
    /**
     * The worker thread in ImageLoadTask writes this field and LoadDismissListener reads it after
     * the dialog is dismissed. The listener then replaces it with the scaled copy, which both the
     * compare view and the warp view use.
     */
    Bitmap sourceBitmap;
    ImageView imageView;
    RelativeLayout canvasLayout;
    public WarpView warpView;
    Button compareButton;
    /**
     * Holds the options in the order pull, move, push, erase, filled at the end of onCreate.
     * highlightMenu walks all four entries, so each entry must be set before it is first called.
     */
    private View[] menuViews = new View[4];
    /**
     * Flips on every toggleAnimations call. Both branches start the same animators, so only this
     * flag differs between them.
     */
    private boolean animating = false;
    /**
     * Built only when adsEnabled is true at load time. SaveImageTask passes it to
     * ImageUtils.applyWatermark.
     */
    Bitmap watermarkBitmap;
    public AnimatorSet outAnimator, inAnimator;
    /**
     * Starts true. It is cleared by the isAdsDisabled preference in onResume or by a result for
     * request 1018, and nothing here sets it back to true.
     */
    boolean adsEnabled = true;
    SharedPreferences prefs;
    Bitmap resultBitmap = null;
    /**
     * SaveImageTask sets savedPath and saved before dismissing its dialog. SaveDismissListener
     * reads them to choose between opening OptionActivity and showing an error.
     */
    String savedPath = "";
    boolean saved = false;
    AdView adView;
    InterstitialAd mInterstitialAd;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data != null || requestCode == 1018) {
            // Only request 1018 is acted on. "purchase" turns ads off whatever the source, while
            // "watchAds" does so only when "from" is "Watermark".
            if (requestCode == 1018) {
                Bundle bundle = data.getExtras();
                String status = bundle.getString("value");
                String from = bundle.getString("from");
                if (status.equals("purchase")) {
                    adsEnabled = false;
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                } else if (status.equals("watchAds")) {
                    if (from.equals("Watermark")) adsEnabled = false;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly. It opens the confirmation dialog, and only its "no" button
        // closes the screen.
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        // Mode numbers used here: pull 0, push 1, move 2, erase 3. Showing an interstitial does
        // not block, so the chosen action runs right after whether or not an ad appeared. Push is
        // the only option that skips the ad attempt.
        switch (view.getId()) {
            case R.id.save:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                saveImage();
                break;
            case R.id.btn_restore:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                warpView.reset();
                break;
            case R.id.back:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                onBackPressed();
                break;
            case R.id.lay_push:
                highlightMenu(R.id.lay_push);
                warpView.setMode(1);
                break;
            case R.id.lay_pull:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                highlightMenu(R.id.lay_pull);
                warpView.setMode(0);
                break;
            case R.id.lay_move:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                highlightMenu(R.id.lay_move);
                warpView.setMode(2);
                break;
            case R.id.lay_erase:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                highlightMenu(R.id.lay_erase);
                warpView.setMode(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made fullscreen before setContentView so the layout is measured without a
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner request is always sent, but the view is hidden when Constant.shouldShowAds
        // says no.
        if (!Constant.shouldShowAds(MainActivity.this)) {
            adView.setVisibility(View.GONE);
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading when an ad closes keeps a fresh interstitial ready for the next toolbar tap.
        // Without it, isLoaded would stay false after the first show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // For example, a 1920-pixel-tall display with a 150-pixel header and a 200-pixel footer
        // gives 1920 - 350 = 1570.
        contentHeight = metrics.heightPixels - (getResources().getDimension(R.dimen.header_height) + getResources().getDimension(R.dimen.footer_height));

        imageView = (ImageView) findViewById(R.id.image1);
        canvasLayout = (RelativeLayout) findViewById(R.id.lay_reltv);
        warpView = (WarpView) findViewById(R.id.signature_canvas);

        Bundle extras = getIntent().getExtras();
        // The image URI comes from the intent's data and the crop points from the
        // "imageCropPoints" extra. Without any extras no image is loaded at all.
        if (extras != null) {
            loadImage(getIntent().getData(), extras.getString("imageCropPoints"));
        }

        typeface = Typeface.createFromAsset(getAssets(), "simple.ttf");
        TextView adtext = (TextView) findViewById(R.id.adtext);
        adtext.setTypeface(typeface);

        compareButton = (Button) findViewById(R.id.compare);
        compareButton.setTypeface(typeface);

        ImageView imgInside = (ImageView) findViewById(R.id.img_inside);

        RelativeLayout pullOptionLayout = (RelativeLayout) findViewById(R.id.lay_pull);
        pullOptionLayout.setOnClickListener(MainActivity.this);
        RelativeLayout pushOptionLayout = (RelativeLayout) findViewById(R.id.lay_push);
        pushOptionLayout.setOnClickListener(MainActivity.this);
        RelativeLayout eraseOptionLayout = (RelativeLayout) findViewById(R.id.lay_erase);
        eraseOptionLayout.setOnClickListener(MainActivity.this);
        RelativeLayout moveOptionLayout = (RelativeLayout) findViewById(R.id.lay_move);
        moveOptionLayout.setOnClickListener(MainActivity.this);

        ImageButton restoreButton = (ImageButton) findViewById(R.id.btn_restore);
        restoreButton.setOnClickListener(MainActivity.this);

        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(MainActivity.this);

        Button saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(MainActivity.this);

        // The editor starts in move mode, matching the highlight applied below.
        warpView.setMode(2);

        // The compare button uses a touch listener rather than a click listener, because it must
        // react to both the press and the release.
        compareButton.setOnTouchListener(new ImageTouchListener());

        menuViews[0] = findViewById(R.id.lay_pull);
        menuViews[1] = findViewById(R.id.lay_move);
        menuViews[2] = findViewById(R.id.lay_push);
        menuViews[3] = findViewById(R.id.lay_erase);
        highlightMenu(R.id.lay_move);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a preference set elsewhere takes effect. It can
        // only turn ads off.
        if (prefs.getBoolean("isAdsDisabled", false)) {
            adsEnabled = false;
        }
    }

    private void saveImage() {
        // The worker thread dismisses this dialog when it finishes, and SaveDismissListener then
        // reports success or failure. Making the dialog non-cancelable keeps the user from
        // dismissing it before the save ends.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
        new Thread(new SaveImageTask(progressDialog)).start();
        progressDialog.setOnDismissListener(new SaveDismissListener());
    }

    private void loadImage(final Uri imageUri, final String cropPoints) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.plzwait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The same hand-off happens here: ImageLoadTask dismisses the dialog, and
        // LoadDismissListener then lays out the bitmap or closes the screen.
        new Thread(new ImageLoadTask(imageUri, cropPoints, progressDialog)).start();
        progressDialog.setOnDismissListener(new LoadDismissListener());

    }

    /**
     * Relies on outAnimator and inAnimator, which are created only in LoadDismissListener when
     * adsEnabled is true.
     */
    public void toggleAnimations() {

        if (!animating) {
            outAnimator.start();
            inAnimator.start();
            animating = true;
        } else {
            outAnimator.start();
            inAnimator.start();
            animating = false;
        }

    }

    /**
     * The matching option gets colorBack and the others turn transparent. An id that is not
     * among the four clears every highlight.
     */
    public void highlightMenu(int id) {

        for (int i = 0; i < menuViews.length; i++) {
            if (menuViews[i].getId() == id)
                menuViews[i].setBackgroundColor(getResources().getColor(R.color.colorBack)); // highlighted color
            else
                menuViews[i].setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void showExitDialog() {
        // The dialog reuses the exit layout with its frame hidden and the unsaved-changes texts
        // filled in.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.frameLayout);
        frameLayout.setVisibility(View.GONE);
        TextView heading = (TextView) dialog.findViewById(R.id.header_text);
        heading.setText(getResources().getString(R.string.unsave));
        TextView msg = (TextView) dialog.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.unsave_des));
        // "Yes" only closes the dialog and stays in the editor. "No" closes it and also finishes
        // the activity.
        dialog.findViewById(R.id.yes).setOnClickListener(new DialogYesListener(dialog));
        dialog.findViewById(R.id.no).setOnClickListener(new DialogNoListener(dialog));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * While the button is pressed, the unwarped source in imageView is shown and the warp view is
     * hidden. Release swaps them back. Other actions such as ACTION_MOVE leave visibility
     * unchanged.
     */
    class ImageTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                imageView.setVisibility(View.VISIBLE);
                warpView.setVisibility(View.GONE);
            } else if (action == MotionEvent.ACTION_UP) {
                warpView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
            }
            // Returning true consumes the gesture, which is what lets the later ACTION_UP reach
            // this listener.
            return true;
        }
    }

    /**
     * Runs off the UI thread. It only fills sourceBitmap and leaves all view work to
     * LoadDismissListener.
     */
    class ImageLoadTask implements Runnable {
        public final ProgressDialog progressDialog;
        public final Uri imageUri;
        public final String cropPoints;

        public ImageLoadTask(Uri iUri, String cropPoints, ProgressDialog pDialog) {
            this.imageUri = iUri;
            this.cropPoints = cropPoints;
            this.progressDialog = pDialog;
        }

        @Override
        public void run() {
            try {
                sourceBitmap = ImageUtils.loadCroppedBitmap(imageUri, cropPoints, MainActivity.this);
            } catch (Error | Exception ex) {
                ex.printStackTrace();
            }
            progressDialog.dismiss();
        }
    }

    class LoadDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (sourceBitmap != null) {
                // The bitmap is scaled to fit screenWidth by contentHeight. The canvas layout is
                // then resized to exactly the bitmap's size, so the later capture in SaveImageTask
                // covers only the image.
                sourceBitmap = ImageUtils.scaleBitmap(sourceBitmap, (int) screenWidth, (int) contentHeight);
                canvasLayout.getLayoutParams().width = sourceBitmap.getWidth();
                canvasLayout.getLayoutParams().height = sourceBitmap.getHeight();
                canvasLayout.postInvalidate();
                canvasLayout.requestLayout();
                imageView.setImageBitmap(sourceBitmap);
                // Posting defers setWarpBitmap until the warp view's queued work, including the
                // layout requested above, has been processed.
                warpView.post(new SetWarpBitmapTask());
                if (adsEnabled) {
                    watermarkBitmap = ImageUtils.createWatermarkBitmap(MainActivity.this, sourceBitmap.getWidth(), 0.0f);
                    outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.out_animation);
                    inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.in_animation);
                    // Only inAnimator gets the loop listener, so the end of the in-animation
                    // drives each restart of both sets.
                    inAnimator.addListener(new AnimationLoopListener());
                    toggleAnimations();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
                MainActivity.this.finish();
            }
        }

        /**
         * Keeps the animation running: each time inAnimator ends, both sets start again one second
         * later, until the editor is left.
         */
        class AnimationLoopListener implements Animator.AnimatorListener {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The Handler is created on the thread that delivers animator callbacks, and the
                // delayed restart runs there.
                Handler handler = new Handler();
                handler.postDelayed(new RestartAnimationTask(), 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            class RestartAnimationTask implements Runnable {
                @Override
                public void run() {
                    // The isFinishing check breaks the loop. Without it, restarts would keep being
                    // posted after finish().
                    if (!isFinishing())
                        toggleAnimations();
                }
            }

        }

        /**
         * Runs on the UI thread through warpView.post, after sourceBitmap has already been
         * replaced by its scaled copy.
         */
        class SetWarpBitmapTask implements Runnable {
            @Override
            public void run() {
                warpView.setWarpBitmap(sourceBitmap);
                warpView.invalidate();
            }
        }
    }

    class DialogYesListener implements View.OnClickListener {
        final Dialog dialog;

        DialogYesListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    class DialogNoListener implements View.OnClickListener {
        final Dialog dialog;

        DialogNoListener(Dialog alertDialog) {
            this.dialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            MainActivity.this.finish();
        }
    }

    class SaveImageTask implements Runnable {
        final ProgressDialog progressDialog;

        SaveImageTask(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {
            // Clearing the flag first means every early exit below is reported as a failure by
            // SaveDismissListener.
            saved = false;
            // A bitmap left from an earlier save must not stand in for this one's capture.
            resultBitmap = null;
            try {
                // The drawing-cache capture is tried first. If getDrawingCache returns null,
                // createBitmap throws, the exception is only logged, and resultBitmap stays null.
                canvasLayout.setDrawingCacheEnabled(true);
                resultBitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
                canvasLayout.setDrawingCacheEnabled(false);
            } catch (Error | Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception e) {
                    ex.printStackTrace();
                    progressDialog.dismiss();
                } catch (Error e) {
                }
            }
            // The fallback draws the layout into a new ARGB_8888 bitmap of its current size. A
            // zero width or height makes createBitmap throw, which is caught and leaves
            // resultBitmap null.
            if (resultBitmap == null) {
                try {
                    resultBitmap = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBitmap);
                    canvasLayout.draw(canvas);
                } catch (Error | Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (resultBitmap != null) {
                // A watermark is added only when the isAdsDisabled preference is unset and
                // adsEnabled is still true.
                if (!prefs.getBoolean("isAdsDisabled", false)) {
                    if (adsEnabled)
                        resultBitmap = ImageUtils.applyWatermark(MainActivity.this, resultBitmap, watermarkBitmap);
                }
                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File dir = new File(root + "/" + getResources().getString(R.string.storage_folderName));
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // stream fails and takes the out == null path.
                dir.mkdirs();
                // The name uses the current time in milliseconds, so repeated saves normally get
                // distinct files.
                File file = new File(dir, "Image_" + System.currentTimeMillis() + ".png");
                savedPath = file.getAbsolutePath();
                if (file.exists())
                    file.delete();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (out == null) {
                    // file could not be opened; dismissing shows the save error
                    progressDialog.dismiss();
                    return;
                }
                // PNG is lossless, so the quality value has no effect. A failed compress, flush or
                // close leaves written false.
                boolean written = resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    written = false;
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    written = false;
                }
                saved = written;

                // The bitmap is not used after it is written, so its pixel memory is freed here.
                resultBitmap.recycle();
                // The media-scan broadcast lets gallery apps index the new file. It is sent even
                // when the write failed.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                progressDialog.dismiss();
            } else {
                // Nothing could be captured; dismissing shows the save error
                progressDialog.dismiss();
            }
        }
    }

    class SaveDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // On success the saved file's path and the "PeircingImage" source tag are passed to
            // OptionActivity.
            if (saved) {
                Intent intent = new Intent(MainActivity.this,OptionActivity.class);
                intent.putExtra("path",savedPath);
                intent.putExtra("from","PeircingImage");
                Toast.makeText(MainActivity.this,"Image Saved Successfully",Toast.LENGTH_SHORT).show();
                startActivity(intent);
            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.save_err), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
