// Stand-in for Google Mobile Ads' native ad view (com.google.android.gms.ads.formats.UnifiedNativeAdView):
// a FrameLayout that shows only its own child views; no ad is ever put in it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
