// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads, SDK 19.x API): every load
// reports "no fill" to the listener through the main looper; it never loads, so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(() -> listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
