/*
 * Shows the image files saved in one folder under the public DCIM directory as a two-column grid,
 * newest first, and lets the user open one in MainActivity or delete it. onCreate sets up a
 * fullscreen layout and optional ads, and sizes the grid cells from the screen width. It then
 * starts LoadImagesTask, which scans the folder off the UI thread and attaches GalleryAdapter once
 * the list is ready. The shared imageUris list feeds the adapter, both click paths and deletion,
 * so every position refers to an index in it. A tap opens the image directly; a long press opens a
 * dialog whose Open, Delete and Cancel listeners act on that position, and a successful delete
 * reruns the load.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GalleryActivity extends Activity {
    //************************************** Variables Declaration *******************************************//
    public ArrayList<Uri> imageUris;
    GridView gridView;
    /**
     * Matched case-sensitively against the end of the full path, so lower- and upper-case forms
     * are listed but mixed case such as Jpg is not.
     */
    String[] imageExtensions = {"jpg", "png", "jpeg", "JPG", "PNG", "JPEG"};
    /**
     * Pixel width of one grid cell, set once in onCreate and used by every thumbnail.
     */
    float thumbnailWidth;
    ProgressBar progressBar = null;
    TextView noItemText;
    AdView adView ;
    /**
     * The most recently started load; a new task replaces it after each successful delete.
     */
    LoadImagesTask loadTask;
    SharedPreferences prefs;
    // Instance of Interstial Ads
    InterstitialAd interstitialAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        adView = (AdView)findViewById(R.id.adView);
        // For Banner Ads
        if (!prefs.getBoolean("isAdsDisabled", false)) {
            // Ads are requested only while the isAdsDisabled preference is false; otherwise
            // interstitialAd stays null, so loadInterstitialAd must only run inside this branch.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The banner request is still sent; the view is only hidden when
            // Constant.isNetworkAvailable returns false.
            if (!Constant.isNetworkAvailable(GalleryActivity.this))
                adView.setVisibility(View.GONE);

            // For Intertstial Ads
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            loadInterstitialAd();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Half the screen width left after the grid padding, e.g. 1080 px wide with 40 px padding
        // gives (1080 - 40) / 2 = 520 px per column.
        thumbnailWidth = (metrics.widthPixels - getResources().getDimension(R.dimen.grid_padding)) / 2;

        gridView = (GridView) findViewById(R.id.gridview);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        noItemText = (TextView) this.findViewById(R.id.no_item);
        progressBar.setVisibility(View.GONE);

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new BackClickListener());
        loadTask = new LoadImagesTask();
        // The grid stays empty until this task's onPostExecute sets an adapter, so the listeners
        // below have no items to act on before then.
        loadTask.execute("");
        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setOnItemLongClickListener(new ItemLongClickListener());
    }
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy adView before activity is destroyed
        if (adView != null) {
            // Released before the superclass teardown runs.
            adView.destroy();
        }
        super.onDestroy();
        try {
            // Glide's disk cache is cleared on a separate thread because that call must not run on
            // the main thread, while clearMemory below runs here on the main thread.
            new Thread(new ClearCacheRunnable()).start();
            Glide.get(this).clearMemory();
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
        Constant.reset();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so a preference change made while this activity was paused hides
        // the banner; turning ads back on does not show it again here.
        if (prefs.getBoolean("isAdsDisabled", false)) {
            adView.setVisibility(View.GONE);
        }
    }
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    //********************************** Click Throttle *********************************//
    private long lastClickTime =0;
    public boolean isClickAllowed() {
        // Allows at most one action per 1.5 s window, e.g. an allowed click at 10000 ms blocks one
        // at 11000 ms (difference 1000) but allows one at 11600 ms, which becomes the new
        // reference time.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1500) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }
    //*********************************** Options Dialog *********************************//
    public void showOptionsDialog(int from, View focusedView) {
        // A new dialog is built on each long press; from is the grid position handed to the Open
        // and Delete listeners.
        final Dialog dialog = new Dialog(GalleryActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);

        TextView open = (TextView) dialog.findViewById(R.id.open);
        open.setOnClickListener(new OpenClickListener(from, dialog));

        TextView delete = (TextView) dialog.findViewById(R.id.delete);
        delete.setOnClickListener(new DeleteClickListener(from, dialog));

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new CancelClickListener(dialog));
        // The animation style is set on the window attributes before show so it applies when the
        // dialog appears and disappears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;

        dialog.show();
    }
    public class LoadImagesTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {
            try {
                // Runs on the worker thread; if loading throws, imageUris keeps its previous
                // value, and onPostExecute on the UI thread reads whatever is there.
                imageUris = loadImageUris();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "yes";
        }
        @Override
        public void onPreExecute() {
            if (progressBar!=null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onPostExecute(String result) {
            try {
                if (progressBar!=null) {
                    progressBar.setVisibility(View.GONE);
                }
                // With no images the adapter is left unset and the empty-state text is shown; any
                // exception here, including one from a null list, is caught and printed.
                if(imageUris.size()>0) {
                    gridView.setAdapter(new GalleryAdapter(GalleryActivity.this));
                } else
                    noItemText.setVisibility(View.VISIBLE);
            }catch (Error | Exception e){
                e.printStackTrace();
            }
        }
    }
    class ClearCacheRunnable implements Runnable {
        public void run() {
            try {
                // Runs on its own thread started from onDestroy; only the interrupted sleep is
                // caught here.
                Glide.get(GalleryActivity.this).clearDiskCache();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    //********************************** Delete Image File *********************************//
    public boolean deleteImage(Uri uri) {
        boolean file_deleted = false;
        try {
            // Treats the uri path as a file system path, which holds for the file uris built by
            // loadImageUris.
            File deleteFile = new File(uri.getPath());
            // Deletion is tried in up to three ways: the plain path, then the canonical path, then
            // by file name through the app context, each only if the file still exists.
            file_deleted = deleteFile.delete();
            try {
                if (deleteFile.exists()) {
                    try {
                        file_deleted = deleteFile.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (deleteFile.exists()) {
                        file_deleted = getApplicationContext().deleteFile(deleteFile.getName());
                    }
                }
                // Asks the media scanner to rescan the path so other gallery apps drop the removed
                // file; this is sent whether or not deletion succeeded.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(deleteFile)));

            } catch (Exception e) {
                Toast.makeText(GalleryActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(GalleryActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reports the result of the last deletion attempt made; an error inside the inner block
        // shows a toast but still returns that result.
        return file_deleted;
    }
    //************************************* Load Uri of Image *************************************//
    public ArrayList<Uri> loadImageUris() {
        ArrayList<Uri> tmpUris = new ArrayList<>();
        Map<Long,Uri> realmap = new HashMap<> ();
        // Scans only the top level of DCIM/<storage_folderName>; a missing folder, a plain file or
        // an empty folder yields an empty list.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + getResources().getString(R.string.storage_folderName));

        if (dir.isDirectory()) {
            File[] fList = dir.listFiles();
            if (fList != null && fList.length > 0) {
                for (File listFile : fList) {
                    if (!listFile.isDirectory()) {
                        // Files are keyed by modification time, so two files with the same
                        // lastModified value leave only the one listed later in the map.
                        for (int i = 0; i < imageExtensions.length; i++)
                            if (listFile.getAbsolutePath().endsWith(imageExtensions[i]))
                                realmap.put(listFile.lastModified(),Uri.fromFile(listFile));
                    }
                }
            }
        }
        // Newest files first
        ArrayList<Long> keys = new ArrayList<>(realmap.keySet());
        // Keys sort ascending and are read from the end, e.g. times 100, 300, 200 become uris for
        // 300, 200, 100, newest first.
        Collections.sort(keys);
            for(int i=keys.size()-1;i>=0;i--){
            tmpUris.add(realmap.get(keys.get(i)));
        }
        return tmpUris;
    }
    //*********************************** Gallery Adapter ************************************//
    class GalleryAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        public GalleryAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }
        public int getCount() {
            // Tied to imageUris directly, so the grid shows whatever that list holds when it
            // redraws.
            return imageUris.size();
        }
        public Object getItem(int position) {
            // Returns the position itself rather than the uri; callers index imageUris themselves.
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            final ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, so only new rows are
            // inflated and looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = inflater.inflate(R.layout.picker_default_thumbnail, null);
                holder.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            // Size the thumbnail to the image's aspect ratio
            final BitmapFactory.Options sizeoptions = new BitmapFactory.Options();
            // Reads only the image's dimensions into outWidth and outHeight without decoding its
            // pixels.
            sizeoptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile((new File(imageUris.get(position).getPath())).getAbsolutePath(),sizeoptions);
            // Height is scaled to keep the image's aspect ratio, e.g. a 3000 x 4000 image gives
            // 4000 / 3000 ≈ 1.333, so a 520 px wide cell is about 693 px high.
            float heightFactor = (float) sizeoptions.outHeight / sizeoptions.outWidth;
            holder.thumbnail.getLayoutParams().width = (int) thumbnailWidth;
            holder.thumbnail.getLayoutParams().height = (int) (thumbnailWidth * heightFactor);
            // The thumbnail view's id is set to its current grid position, so it changes when the
            // row is recycled.
            holder.thumbnail.setId(position);
            // Load the image from its uri
            DrawableTypeRequest<String> glideRequest = Glide.with(context).load(imageUris.get(position).toString());
            glideRequest.placeholder(R.drawable.no_image);
            glideRequest.into(holder.thumbnail);
            return itemView;
        }
        class ViewHolder {
            ImageView thumbnail;
        }
    }
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Not throttled; returning true consumes the long press so the item click is not also
            // delivered.
            showOptionsDialog(position, view);
            return true;
        }
    }
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Throttled through isClickAllowed so repeated taps within 1.5 s start the editor only
            // once.
            if (!isClickAllowed())
                return;
            // The editor receives the uri as data plus the file path and a from value of Gallery.
            Intent openImageInEditor = new Intent(GalleryActivity.this, MainActivity.class);
            openImageInEditor.setData(imageUris.get(position));
            openImageInEditor.putExtra("path",imageUris.get(position).getPath());
            openImageInEditor.putExtra("from","Gallery");
            startActivity(openImageInEditor);
            if (prefs.getBoolean("isAdsDisabled", false))
                return;
        }
    }
    //************************************* Back Button Listener *********************************
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
    //************************************* Options Dialog Click Listener ****************************
    class OpenClickListener implements View.OnClickListener {
        final int position;
        final Dialog dialog;
        OpenClickListener(int position, Dialog dialog) {
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The throttle blocks only the launch; the dialog is dismissed either way.
            if (isClickAllowed()) {
                Intent openImageInEditor = new Intent(GalleryActivity.this, MainActivity.class);
                openImageInEditor.setData(imageUris.get(position));
                openImageInEditor.putExtra("path", imageUris.get(position).getPath());
                openImageInEditor.putExtra("from","Gallery");
                startActivity(openImageInEditor);
            }
            dialog.dismiss();
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        final int position;
        final Dialog dialog;

        DeleteClickListener(int position, Dialog dialog) {
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // On success the list is cleared and rescanned from disk, so positions are rebuilt
            // rather than removing the single entry; a failed delete just closes the dialog.
            if (deleteImage(imageUris.get(position))) {
                imageUris.clear();
                loadTask = new LoadImagesTask();
                loadTask.execute("");
            }
            dialog.dismiss();
        }
    }

    class CancelClickListener implements View.OnClickListener {
        final Dialog dialog;

        CancelClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Closes the dialog without touching the image list.
            dialog.dismiss();
        }
    }
}
