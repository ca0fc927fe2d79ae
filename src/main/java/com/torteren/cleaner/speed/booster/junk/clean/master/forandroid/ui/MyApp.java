/*
 * Sets up the application process: installs MultiDex, initializes Firebase, and creates an
 * interstitial ad loader. The loader and the analytics instance are kept in static fields for
 * other classes to reach. The app object also serves as the loader's event listener, and its
 * callbacks only log.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader.AdEventListener;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdType;

public class MyApp extends Application implements AdEventListener {

    public static FirebaseAnalytics analytics;
    public static AdLoader adManager;

    /**
     * Does nothing when the loader is null, which is the case before onCreate has run.
     */
    public static void showAd() {
        AdLoader manager = adManager;
        if (manager != null) manager.show();
    }
    public static AdLoader getAdManager() {
        return adManager;
    }

    public static FirebaseAnalytics getAnalytics(){
        return analytics;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before classes in secondary dex files
        // are loaded.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onAdLoaded() {
        Log.d("inter","load");
    }

    @Override
    public void onAdFailedToLoad() {
        Log.d("inter","fail");
    }

    @Override
    public void onAdClosed() {}

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // The application is passed twice: once as the context and once as the listener for load,
        // fail and close events.
        adManager = new AdLoader(this, this, AdType.INTER_AM);
    }
}
