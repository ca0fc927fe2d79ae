// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads): a FrameLayout that stays empty;
// every load reports "no fill" to the listener through the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(() -> listener);
    }

    public void destroy() {
        listener = null;
    }
}
