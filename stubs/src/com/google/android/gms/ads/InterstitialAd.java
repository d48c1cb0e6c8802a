// Stand-in for Google Mobile Ads' InterstitialAd: a load never fills, so it is never loaded and
// show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Skips the library's check that the unit id was set first.
        Log.i("Ads", "interstitial " + adUnitId + ": no fill");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("Ads", "interstitial " + adUnitId + " shown before it loaded");
    }
}
