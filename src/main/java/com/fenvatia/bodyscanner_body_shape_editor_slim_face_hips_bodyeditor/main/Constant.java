package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Shared helpers for the screens: unit conversion, the network check and whether ads are shown.
 */
public class Constant {
    /**
     * The preferences read by shouldShowAds, kept until reset().
     */
    static SharedPreferences prefs;

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    /**
     * Ads are shown while they have not been disabled (a purchase) and a network is available.
     */
    public static boolean shouldShowAds(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return !prefs.getBoolean("isAdsDisabled", false) && isNetworkAvailable(context);
    }

    public static void reset() {
        prefs = null;
    }
}
