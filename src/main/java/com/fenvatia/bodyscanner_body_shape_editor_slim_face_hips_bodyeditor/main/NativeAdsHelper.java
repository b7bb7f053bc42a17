package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads an ad into a container that a dialog then shows.
 */
public class NativeAdsHelper {

    /**
     * Asks the ad service for an ad and puts the ad's view into the container. With
     * hideUntilLoaded the container stays hidden until an ad has arrived.
     */
    public void loadNativeAd(Activity activity, final FrameLayout container, boolean hideUntilLoaded) {
        AdView adView = new AdView(activity);
        container.addView(adView);
        if (hideUntilLoaded) {
            container.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    container.setVisibility(View.VISIBLE);
                }
            });
        }
        adView.loadAd(new AdRequest.Builder().build());
    }
}
