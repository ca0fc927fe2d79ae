package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;

/**
 * Loads one interstitial (built with an AdType) or one banner/native ad (loadNativeAd) through the
 * Mobile Ads SDK. Load results arrive later; nothing waits for them. When pref is_premium is set no
 * ad is requested: the interstitial stays empty and a banner/native load reports failure.
 */
public class AdLoader {
    private final Context context;
    private AdEventListener eventListener;
    private AdListener adListener;
    private InterstitialAd interstitialAd;
    private AdView bannerView;
    private UnifiedNativeAd nativeAd;
    private Dialog dialog;
    private Boolean loaded;
    private boolean cancelled;

    /** Interstitial load results and its close. */
    public interface AdEventListener {
        void onAdLoaded();

        void onAdFailedToLoad();

        void onAdClosed();
    }

    /** Banner/native load result. */
    public interface AdListener {
        void onAdLoaded();

        void onAdFailed();
    }

    public AdLoader(Context context) {
        this.context = context;
    }

    public AdLoader(Context context, AdEventListener listener, AdType type) {
        this(context);
        this.eventListener = listener;
        if (isPremium()) {
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.inter_am));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (!cancelled && eventListener != null) eventListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (!cancelled && eventListener != null) eventListener.onAdFailedToLoad();
            }

            @Override
            public void onAdClosed() {
                if (!cancelled && eventListener != null) eventListener.onAdClosed();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private boolean isPremium() {
        return PrefsManager.getInstance(context).getBoolean("is_premium");
    }

    /**
     * Puts a banner (NATIVE_AD_BANNER) or a native ad drawn with layoutRes into the container once
     * it loads; the result goes to the AdListener, whether it is set before or after this call.
     */
    public void loadNativeAd(FrameLayout container, int layoutRes, AdFormat format) {
        if (isPremium()) {
            answer(false);
            return;
        }
        if (format == AdFormat.NATIVE_AD_BANNER) {
            bannerView = new AdView(context);
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(context.getString(R.string.banner_am));
            bannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    container.removeAllViews();
                    container.addView(bannerView);
                    answer(true);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    answer(false);
                }
            });
            bannerView.loadAd(new AdRequest.Builder().build());
            return;
        }
        new com.google.android.gms.ads.AdLoader.Builder(context, context.getString(R.string.native_am))
                .forUnifiedNativeAd(ad -> {
                    nativeAd = ad;
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layoutRes, container, false);
                    TextView headline = adView.findViewById(R.id.ad_headline);
                    TextView body = adView.findViewById(R.id.ad_body);
                    TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
                    headline.setText(ad.getHeadline());
                    body.setText(ad.getBody());
                    callToAction.setText(ad.getCallToAction());
                    adView.setHeadlineView(headline);
                    adView.setBodyView(body);
                    adView.setCallToActionView(callToAction);
                    adView.setNativeAd(ad);
                    container.removeAllViews();
                    container.addView(adView);
                    answer(true);
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        answer(false);
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());
    }

    private void answer(boolean ok) {
        if (cancelled) {
            return;
        }
        loaded = ok;
        if (ok && dialog != null) {
            dialog.show();
        }
        if (adListener != null) {
            if (ok) adListener.onAdLoaded();
            else adListener.onAdFailed();
        }
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
        if (loaded != null && !cancelled) {
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailed();
        }
    }

    /** A dialog with the given layout and style; it is shown once a native ad loaded into it. */
    public Dialog createDialog(int layoutRes, int styleRes) {
        dialog = new Dialog(context, styleRes);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    /** Shows the interstitial if one has loaded; false otherwise. */
    public boolean show() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    /** No load result reaches a listener after this. */
    public void cancel() {
        cancelled = true;
    }

    /** Drops the listeners. */
    public void clear() {
        eventListener = null;
        adListener = null;
    }

    /** Destroys the banner/native ad and dismisses the ad dialog. */
    public void destroy() {
        if (bannerView != null) bannerView.destroy();
        if (nativeAd != null) nativeAd.destroy();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** Lets go of the ad objects. */
    public void release() {
        interstitialAd = null;
        bannerView = null;
        nativeAd = null;
        dialog = null;
    }
}
