/*
 * Lets the user pick a region of the image named by the launching intent's data URI, and returns
 * it as fractions of the displayed bitmap. onCreate loads and sizes the bitmap, hands it to the
 * CropImageView and attaches a listener to every button. The ratio buttons switch the view between
 * a free and a locked aspect ratio. The done button reads the crop rectangle, encodes it as
 * "left:top:width:height" and finishes with RESULT_OK, while back finishes without setting a
 * result. onCreate, the done listener and onDestroy all share the bitmap field, and onDestroy
 * recycles it.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;
import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.crop.CropImageView;
import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.utils.ImageUtils;

public class CropActivity extends Activity {
    Button customButton;
    Button doneButton;
    Button squareButton;
    RelativeLayout footerLayout;
    Uri imageUri;
    CropImageView mCropImageView;
    Button mRatio10Button;
    Button mRatio11Button;
    Button mRatio12Button;
    Button mRatio13Button;
    Button mRatio14Button;
    Button mRatio15Button;
    Button mRatio1Button;
    Button mRatio2Button;
    Button mRatio3Button;
    Button mRatio4Button;
    Button mRatio5Button;
    Button mRatio6Button;
    Button mRatio7Button;
    Button mRatio8Button;
    Button mRatio9Button;
    /**
     * Set only by the done listener, as four floats joined by colons.
     */
    String imageCropPoints = "";
    /**
     * Time of the last accepted done click on the elapsedRealtime clock. Starting at 0 lets the
     * first click through.
     */
    private long mLastClickTime = 0;
    /**
     * Stays null when the intent carries no extras.
     */
    Bitmap bitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
        this.footerLayout = (RelativeLayout) findViewById(R.id.footer);
        this.mCropImageView = (CropImageView) findViewById(R.id.cropimage);
        this.doneButton = (Button) findViewById(R.id.done);
        this.customButton = (Button) findViewById(R.id.cutom);
        this.squareButton = (Button) findViewById(R.id.square);
        // Each of these fifteen buttons is tied to one fixed-ratio listener further down.
        this.mRatio1Button = (Button) findViewById(R.id.ratio1);
        this.mRatio2Button = (Button) findViewById(R.id.ratio2);
        this.mRatio3Button = (Button) findViewById(R.id.ratio3);
        this.mRatio4Button = (Button) findViewById(R.id.ratio4);
        this.mRatio5Button = (Button) findViewById(R.id.ratio5);
        this.mRatio6Button = (Button) findViewById(R.id.ratio6);
        this.mRatio7Button = (Button) findViewById(R.id.ratio7);
        this.mRatio8Button = (Button) findViewById(R.id.ratio8);
        this.mRatio9Button = (Button) findViewById(R.id.ratio9);
        this.mRatio10Button = (Button) findViewById(R.id.ratio10);
        this.mRatio11Button = (Button) findViewById(R.id.ratio11);
        this.mRatio12Button = (Button) findViewById(R.id.ratio12);
        this.mRatio13Button = (Button) findViewById(R.id.ratio13);
        this.mRatio14Button = (Button) findViewById(R.id.ratio14);
        this.mRatio15Button = (Button) findViewById(R.id.ratio15);
        TextView headertext = (TextView) findViewById(R.id.headertext);
        DisplayMetrics met = new DisplayMetrics();
        // Fills met in place with the display size in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(met);
        int widthOfScreen = met.widthPixels;
        Bundle extras = getIntent().getExtras();
        // Without extras, nothing is loaded and no ratio mode is set, but the listeners below are
        // still attached.
        if (extras != null) {
            try {
                // The image comes from the intent's data URI, not from an extra. The extras only
                // need to be present.
                this.imageUri = getIntent().getData();
                extras.getString("from");
                this.footerLayout.setVisibility(View.VISIBLE);
                // Height left for the image once the header and footer dimensions, in pixels, are
                // taken off. For example, 1920 minus 150 and 250 gives 1520.
                int heightOfScreen = met.heightPixels - ((int) (getResources().getDimension(R.dimen.header_height) + getResources().getDimension(R.dimen.footer_height)));
                this.mCropImageView.setFixedAspectRatio(false);
                // The larger of the two available sizes is passed as the bound. With width 1080
                // and height 1520, that is 1520.
                this.bitmap = ImageUtils.decodeSampledBitmap(this.imageUri, this, widthOfScreen > heightOfScreen ? widthOfScreen : heightOfScreen);
                // Resized only when smaller on both axes. On a 1080 by 1520 area, an 800x600
                // bitmap is resized and a 1200x600 one is not.
                if (this.bitmap.getWidth() < widthOfScreen && this.bitmap.getHeight() < heightOfScreen) {
                    this.bitmap = ImageUtils.resizeBitmap(this.bitmap, widthOfScreen, heightOfScreen);
                }
                // This is the same object the done listener divides by, so the fractions refer to
                // its size after any resize.
                this.mCropImageView.setImageBitmap(this.bitmap);
            } catch (Error | Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
        }
        findViewById(R.id.btn_bck).setOnClickListener(new BackClickListener());
        this.doneButton.setOnClickListener(new DoneClickListener());
        this.customButton.setOnClickListener(new CustomRatioListener());
        this.squareButton.setOnClickListener(new SquareRatioListener());
        // The button numbers do not give the ratio: ratio1 gets 1:2, ratio14 gets 9:16 and ratio15
        // gets 16:9. A change in the layout's buttons must be matched in this table.
        this.mRatio1Button.setOnClickListener(new Ratio12Listener());
        this.mRatio2Button.setOnClickListener(new Ratio21Listener());
        this.mRatio3Button.setOnClickListener(new Ratio23Listener());
        this.mRatio4Button.setOnClickListener(new Ratio32Listener());
        this.mRatio5Button.setOnClickListener(new Ratio34Listener());
        this.mRatio6Button.setOnClickListener(new Ratio35Listener());
        this.mRatio7Button.setOnClickListener(new Ratio43Listener());
        this.mRatio8Button.setOnClickListener(new Ratio45Listener());
        this.mRatio9Button.setOnClickListener(new Ratio47Listener());
        this.mRatio10Button.setOnClickListener(new Ratio53Listener());
        this.mRatio11Button.setOnClickListener(new Ratio54Listener());
        this.mRatio12Button.setOnClickListener(new Ratio56Listener());
        this.mRatio13Button.setOnClickListener(new Ratio57Listener());
        this.mRatio14Button.setOnClickListener(new Ratio916Listener());
        this.mRatio15Button.setOnClickListener(new Ratio169Listener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view gives up its reference before the bitmap is recycled, so it is not left holding
        // a recycled bitmap.
        if (this.mCropImageView != null) {
            this.mCropImageView.setImageBitmap(null);
            this.mCropImageView = null;
        }
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        // These calls only ask the runtime to finalize and collect. They do not force either to
        // happen.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Accepts at most one click per 1500 ms. The timestamp moves only on accepted clicks, so
     * clicks at 10000, 11000 and 11600 ms pass, fail and pass.
     */
    public boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - this.mLastClickTime < 1500) {
            return false;
        }
        this.mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View view) {
            // No setResult call is made, so the caller receives the default cancelled result.
            CropActivity.this.finish();
        }
    }

    class DoneClickListener implements View.OnClickListener {
        DoneClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Only this listener is throttled. The ratio and back buttons act on every tap.
            if (CropActivity.this.isClickAllowed()) {
                // Each part is divided by this bitmap's width or height. A 400x300 rect at (200,
                // 100) on an 800x600 bitmap gives "0.25:0.16666667:0.5:0.5".
                RectF rectF = CropActivity.this.mCropImageView.getActualCropRect();
                float fLeft = rectF.left / CropActivity.this.bitmap.getWidth();
                float fTop = rectF.top / CropActivity.this.bitmap.getHeight();
                float fWidth = rectF.width() / CropActivity.this.bitmap.getWidth();
                float fHeight = rectF.height() / CropActivity.this.bitmap.getHeight();
                // The order is left, top, width, height, not right and bottom.
                CropActivity.this.imageCropPoints = String.valueOf(fLeft) + ":" + String.valueOf(fTop) + ":" + String.valueOf(fWidth) + ":" + String.valueOf(fHeight);
                Intent resultIntent = new Intent();
                // The source URI goes back together with the crop string.
                resultIntent.setData(CropActivity.this.imageUri);
                resultIntent.putExtra("imageCropPoints", CropActivity.this.imageCropPoints);
                CropActivity.this.setResult(RESULT_OK, resultIntent);
                CropActivity.this.finish();
            }
        }
    }

    class CustomRatioListener implements View.OnClickListener {
        CustomRatioListener() {
        }

        @Override
        public void onClick(View view) {
            // Frees the window from any ratio, as it was when the screen opened.
            CropActivity.this.mCropImageView.setFixedAspectRatio(false);
        }
    }

    class SquareRatioListener implements View.OnClickListener {
        SquareRatioListener() {
        }

        @Override
        public void onClick(View view) {
            // Every ratio listener turns the lock on before setting the ratio. Each passes its two
            // numbers in the order its class name gives.
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(1, 1);
        }
    }

    class Ratio12Listener implements View.OnClickListener {
        Ratio12Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(1, 2);
        }
    }

    class Ratio21Listener implements View.OnClickListener {
        Ratio21Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(2, 1);
        }
    }

    class Ratio23Listener implements View.OnClickListener {
        Ratio23Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(2, 3);
        }
    }

    class Ratio32Listener implements View.OnClickListener {
        Ratio32Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(3, 2);
        }
    }

    class Ratio34Listener implements View.OnClickListener {
        Ratio34Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(3, 4);
        }
    }

    class Ratio35Listener implements View.OnClickListener {
        Ratio35Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(3, 5);
        }
    }

    class Ratio43Listener implements View.OnClickListener {
        Ratio43Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(4, 3);
        }
    }

    class Ratio45Listener implements View.OnClickListener {
        Ratio45Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(4, 5);
        }
    }

    class Ratio47Listener implements View.OnClickListener {
        Ratio47Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(4, 7);
        }
    }

    class Ratio53Listener implements View.OnClickListener {
        Ratio53Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(5, 3);
        }
    }

    class Ratio54Listener implements View.OnClickListener {
        Ratio54Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(5, 4);
        }
    }

    class Ratio56Listener implements View.OnClickListener {
        Ratio56Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(5, 6);
        }
    }

    class Ratio57Listener implements View.OnClickListener {
        Ratio57Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(5, 7);
        }
    }

    /**
     * The reverse of Ratio169Listener, bound to ratio14.
     */
    class Ratio916Listener implements View.OnClickListener {
        Ratio916Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(9, 16);
        }
    }

    /**
     * The reverse of Ratio916Listener, bound to ratio15.
     */
    class Ratio169Listener implements View.OnClickListener {
        Ratio169Listener() {
        }

        @Override
        public void onClick(View view) {
            CropActivity.this.mCropImageView.setFixedAspectRatio(true);
            CropActivity.this.mCropImageView.setAspectRatio(16, 9);
        }
    }
}
