// Stand-in for the Google Mobile Ads SDK's AdListener: no ad server exists here, so no ad ever
// loads and none of these callbacks is ever called by the stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
