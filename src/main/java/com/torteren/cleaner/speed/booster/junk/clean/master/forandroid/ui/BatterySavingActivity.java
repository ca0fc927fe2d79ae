/*
 * Shows the running apps that CoreBatteryService reports, lets the user force-stop the checked
 * ones, and then switches to a finished screen. Storage permissions, usage access and, when
 * missing, the overlay permission are requested first. A clean time stored under hybernateTime
 * decides the mode: if less than a minute has passed, the finished screen with a tick is shown
 * without scanning. Otherwise the service is bound, and its scan callbacks fill the shared items
 * list, move the ring progress and swap the icons of three blinking images. After a clean, a
 * rating dialog or an interstitial may follow, and ads load only while the is_premium preference
 * is false.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.google.android.gms.ads.InterstitialAd;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.BatterySavingAdapter;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.junk.JunkItem;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CoreBatteryService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.FloatingButtonService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdConfig;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdFormat;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdType;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.CheckView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RatingDialog;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.CounterView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.formatters.CounterFormatter;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.PermissionAnimationActivity;

import com.scroll.footer.library.enums.ScrollViewType;
import com.scroll.footer.library.listeners.FooterScrollListener;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives scan callbacks from CoreBatteryService through the ScanListener methods below. The
 * AdLoader.AdEventListener callbacks are implemented but empty.
 */
public class BatterySavingActivity extends AppCompatActivity  implements CoreBatteryService.ScanListener , AdLoader.AdEventListener {

    /**
     * Current interstitial; createInterstitial's close callback replaces it with a freshly loading
     * one.
     */
    private InterstitialAd interstitialAd;
    com.google.android.gms.ads.AdRequest adRequest;
    /**
     * Interstitial loader built in onCreate and shown through showInterstitial; onBackPressed and
     * onDestroy cancel, destroy and release it.
     */
    private AdLoader adLoader;

    ListView mListView;
    RelativeLayout layout_container;
    LinearLayout rl_battery_saver_anim;
    View mProgressBar;
    TextView mProgressBarText;
    BatterySavingAdapter adapter;
    /**
     * Backing list for the adapter. It is refilled in place by onScanFinished and trimmed by
     * onClickClear, so the adapter built over this same list sees both changes after
     * notifyDataSetChanged.
     */
    List<JunkItem> items = new ArrayList<>();
    /**
     * Holds the same entries as items. It is shuffled on each blink repeat to pick which three
     * icons are shown.
     */
    List<JunkItem> blinkItems = new ArrayList<>();
    /**
     * Sum of the sizes of the listed items, set in onScanFinished and lowered by the cleared sizes
     * in onClickClear.
     */
    public long totalSize;
    CheckView check_tick;
    /**
     * handler delays the permission animation screen and clearHandler delays the clear step;
     * onBackPressed drops both queues so neither runs after leaving.
     */
    Handler clearHandler, handler;
    private Context context;
    Button clearButton;
    RatingDialog ratingDialog;
    ImageView iv_back_btn, iv_back_btn_battery_saver ;

    FrameLayout bannerContainer,native_admob_container;
    RelativeLayout rl_adview;
    LinearLayout bottom_lin ;
    RelativeLayout header;
    ImageView  iv_blink_medium, iv_blink_large, iv_blink_normal;
    TextView tv_battery_saved , tv_battery_save_suffix;
    RingProgressBar progress_bar;
    TextView percentText;
    ProgressBar loadingBar;
    CounterView textCounter;
    Animation blinkAnimation;
    /**
     * Epoch milliseconds of the last clean, read from the hybernateTime preference with 0 as
     * default.
     */
    long lastHibernateTime;
    /**
     * elapsedTime is currentTime minus lastHibernateTime and is compared against one minute.
     */
    private long currentTime, elapsedTime;
    TextView sufix ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saving);
        context = BatterySavingActivity.this;
        ButterKnife.bind(this);

        // Unbinds only when the service field is set and CoreBatteryService shows up as running.
        // An IllegalArgumentException from a connection that was never registered is only logged.
        if (service != null && isServiceRunning(CoreBatteryService.class)) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        bannerContainer = findViewById(R.id.banner_container);
        LinearLayout bannerLayout = findViewById(R.id.ll_banner_container);

        loadingBar = findViewById(R.id.pb_waiting);
        percentText = findViewById(R.id.tv_new_progress);

        // The toolbar back image goes through onBackPressed, so it gets the same unbinding and ad
        // handling.
        iv_back_btn.setOnClickListener(v -> onBackPressed());

        Bundle params = new Bundle();
        MyApp.getAnalytics().logEvent("batterysaving_activity_click", params);
        // Cached here and refreshed in onResume; onClickClear uses it to choose between the rating
        // counter and an interstitial.
        rateUsShown = PrefsManager.getInstance(this).getBoolean("rate_us_dilog");

        // Its return value is discarded here, but the call still starts an interstitial request
        // for non-premium users.
        adLoader = new AdLoader(this, this, AdType.INTER_AM);
        createInterstitial();
        handler = new Handler();
        // Asks for both storage permissions at once. Everything else on this screen runs only from
        // onGranted, and a denial closes the activity.
        Permissions.check(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                // Without usage access, this first asks for the overlay permission (request 11) when
                // it is missing, else opens the usage-access settings with request code 2.
                // After 500 ms, PermissionAnimationActivity is started on top of it. The result is
                // not read in onActivityResult; onResume checks access again when the user comes
                // back.
                if (!isUsageAccessGranted()) {
                    if (!canDrawOverlays(BatterySavingActivity.this)) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:" + getPackageName())), 11);
                        return;
                    }
                    try {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivityForResult(intent, 2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(BatterySavingActivity.this, PermissionAnimationActivity.class);
                                startActivity(intent);
                            }
                        }, 500);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Usage access is granted, so the main layout is shown and the mode is chosen
                    // from the time of the last clean.
                    layout_container.setVisibility(View.VISIBLE);
                    lastHibernateTime = PrefsManager.getInstance(BatterySavingActivity.this).getLong("hybernateTime", 0);

                    currentTime = System.currentTimeMillis();

                    elapsedTime = currentTime - lastHibernateTime;

                    // For example, a clean stored 30,000 ms ago gives elapsedTime 30,000, below
                    // 60,000, so the finished screen is shown. With no stored time the default 0
                    // makes elapsedTime the whole epoch time, so a scan always runs on first use.
                    if (elapsedTime >= 60*1000) {

                        interstitialAd = createInterstitial();
                        adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                .build();
                        // A small native ad goes into native_admob_container, and that container
                        // is hidden again if the load fails.
                        if(!PrefsManager.getInstance(context).getBoolean("is_premium")){
                            AdLoader adLoader = new AdLoader(context);
                            adLoader.loadNativeAd(native_admob_container, R.layout.ad_unified_small, AdFormat.NATIVE_AD_BANNER);
                            adLoader.setAdListener(new AdLoader.AdListener() {
                                @Override
                                public void onAdFailed() {
                                    native_admob_container.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAdLoaded() {
                                    native_admob_container.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        // A second native ad goes into bannerContainer, and its wrapper rl_adview
                        // becomes visible only after a successful load.
                        if(!PrefsManager.getInstance(BatterySavingActivity.this).getBoolean("is_premium")) {
                            AdLoader adLoader = new AdLoader(BatterySavingActivity.this);
                            adLoader.loadNativeAd(bannerContainer, R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                            adLoader.setAdListener(new AdLoader.AdListener() {
                                @Override
                                public void onAdFailed() {

                                }

                                @Override
                                public void onAdLoaded() {
                                    rl_adview.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        // The adapter wraps the items list, which is still empty at this point;
                        // isHybernate true marks scan mode.
                        adapter = new BatterySavingAdapter(context, items);
                        PrefsManager.getInstance(BatterySavingActivity.this).putBoolean("isHybernate", true);
                        mListView.setAdapter(adapter);

                        // BIND_AUTO_CREATE starts the service if needed. Scanning begins only once
                        // onServiceConnected runs, not here.
                        bindService(new Intent(context, CoreBatteryService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                        final int footerHeight = context.getResources().getDimensionPixelSize(R.dimen.footer_height);

                        // Hands bottom_lin and the footer height to FooterScrollListener so the
                        // footer reacts to list scrolling.
                        mListView.setOnScrollListener(new FooterScrollListener(ScrollViewType.FOOTER, null, 0, bottom_lin, footerHeight));

                        textCounter.setAutoFormat(false);
                        textCounter.setFormatter(new CounterFormatter());
                        textCounter.setAutoStart(false);
                        textCounter.setIncrement(5f); // the corresponding increment of the counter
                        textCounter.setTimeInterval(50); // the time interval of the increment
                        // Locks the screen to portrait only in scan mode.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                        // Each call replaces blinkAnimation, so the field ends up holding the 1600
                        // ms animation of iv_blink_normal. onScanFinished attaches its icon-swap
                        // listener to that animation.
                        startBlink(iv_blink_large, 2000, 0);
                        startBlink(iv_blink_medium, 1800, 0);
                        startBlink(iv_blink_normal, 1600, 0);
                    } else {
                        // A clean happened less than a minute ago, so the tick is checked at once
                        // and the list header, footer and saved-size text stay hidden.
                        iv_back_btn_battery_saver.setOnClickListener(v -> onBackPressed());
                        check_tick.check();
                        tv_battery_saved.setVisibility(View.GONE);
                        rl_battery_saver_anim.setVisibility(View.VISIBLE);
                        header.setVisibility(View.GONE);
                        tv_battery_save_suffix.setVisibility(View.GONE);
                        bottom_lin.setVisibility(View.GONE);
                        // isHybernate false marks the finished mode, which is read again in
                        // onBackPressed.
                        PrefsManager.getInstance(BatterySavingActivity.this).putBoolean("isHybernate", false);
                        if(!PrefsManager.getInstance(BatterySavingActivity.this).getBoolean("is_premium")) {
                            AdLoader adLoader = new AdLoader(BatterySavingActivity.this);
                            adLoader.loadNativeAd(bannerContainer, R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                            adLoader.setAdListener(new AdLoader.AdListener() {
                                @Override
                                public void onAdFailed() {

                                }

                                @Override
                                public void onAdLoaded() {
                                    rl_adview.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
           }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // Denying any storage permission leaves the screen.
                super.onDenied(context, deniedPermissions);
                finish();
            }
        });
    }

    /**
     * Set only while connected; code here treats non-null as the sign that an unbind is needed.
     */
    private CoreBatteryService service;
    /**
     * Shared by every bindService and unbindService call in this activity, so one connection
     * object tracks the binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast to LocalBinder works only because the service is bound within the same
            // process.
            service = ((CoreBatteryService.LocalBinder) binder).getService();
            service.setScanListener(BatterySavingActivity.this);
            // The listener is registered before the scan starts, so the first progress callbacks
            // reach this activity.
            service.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the listener before dropping the reference so the service no longer calls
            // back into this activity.
            service.setScanListener(null);
            service = null;
        }
    };


    /**
     * Show/hide progress UI
     */
    private void setProgressVisible(boolean visible) {
        // Hiding first starts a fade-out animation on the progress view and then sets it GONE.
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the full list of running services and matches on class name. Since Android 8.0 this
     * list covers only the caller's own services, and both services checked here belong to this
     * app.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the GET_USAGE_STATS app op for this uid. MODE_ALLOWED means granted, and MODE_DEFAULT
     * falls back to the PACKAGE_USAGE_STATS permission check. The result is cached in
     * usageAccessGranted, and versions before Lollipop always report true.
     */
    private boolean isUsageAccessGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            boolean granted = mode == AppOpsManager.MODE_ALLOWED;
            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                        == PackageManager.PERMISSION_GRANTED);
            }
            usageAccessGranted = granted;
            return usageAccessGranted;
        } else {
            return true;
        }
    }

    /**
     * Each call builds a new ad object and starts its request at once. The onAdClosed() callback replaces
     * the field with a fresh instance and stores false under is_ad_show_check, and onAdOpened() stores true
     * under that key.
     */
    private InterstitialAd createInterstitial(){
        // A new ad object per call, so the one stored in the field after onAdClosed is distinct
        // from the one just shown.
        InterstitialAd interstitialAd = new InterstitialAd(this); // Create ad object.
        interstitialAd.setAdUnitId(getString(R.string.inter_am));
        // Premium users get an ad object whose request is never started.
        if (!PrefsManager.getInstance(this).getBoolean("is_premium")) interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override public void onAdClosed() {
                // Replacing the field here starts the next load right after an ad closes, so one
                // is ready for the next show.
                BatterySavingActivity.this.interstitialAd = createInterstitial();
                PrefsManager.getInstance(BatterySavingActivity.this).putBoolean("is_ad_show_check", false);

            }

            @Override
            public void onAdLoaded() { super.onAdLoaded(); }

            @Override public void onAdOpened() {
                PrefsManager.getInstance(BatterySavingActivity.this).putBoolean("is_ad_show_check", true);
                super.onAdOpened();
            }

            @Override public void onAdClicked() { // Track event User click on an ad.
                super.onAdClicked();
                Bundle params = new Bundle();
                // The click is only logged as an analytics event; nothing on the screen changes.
                MyApp.getAnalytics().logEvent("battery_activity_interstitial_clicked", params);

            }
        });
        return interstitialAd;
    }

    /**
     * Mirrors the rate_us_dilog preference; while true, cleaning shows an interstitial instead of
     * counting toward the rating dialog.
     */
    boolean rateUsShown = false;
    /**
     * Written by every isUsageAccessGranted call on Lollipop and later.
     */
    boolean usageAccessGranted = false;
    /**
     * Builds and shows the rating dialog with a 4.0 threshold. Only the rating-changed listener
     * changes anything, relabeling the button; the other listeners only log. The close button
     * dismisses the dialog and, for non-premium users, asks for an interstitial.
     */
    private void showRatingDialog() {

        RatingDialog.Builder ratingBuilder = new RatingDialog.Builder(this,this);
        ratingBuilder.setIcon(getResources().getDrawable(R.drawable.app_icon));
        ratingBuilder.setThreshold(4.0f);
        ratingBuilder.setTitle("How was your experience with us?");
        ratingBuilder.setTitleTextColor(R.color.gray);
        ratingBuilder.setPositiveButtonText("Not Now");
        ratingBuilder.setNegativeButtonText("Never");
        ratingBuilder.setPositiveButtonTextColor(R.color.white);
        ratingBuilder.setNegativeButtonTextColor(R.color.gray);
        ratingBuilder.setRatingBarColor(R.color.dark_blue);
        ratingBuilder.setPlayStoreUrl("https://play.google.com/store/apps/details?id=com.torteren.cleaner.speed.booster.junk.clean.master.forandroid");

        ratingBuilder.setOnRatingSelectedListener(new RatingDialog.Builder.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(RatingDialog ratingDialog, float rate, boolean comment) {
                Log.d("rating","clear");
            }
        });

        ratingBuilder.setOnRatingFailedListener(new RatingDialog.Builder.OnRatingFailedListener() {
            @Override
            public void onRatingFailed(RatingDialog ratingDialog, float rate, boolean comment) {
                Log.d("rating","fail");
            }
        });


        ratingBuilder.setOnRatingChangedListener(new RatingDialog.Builder.OnRatingChangedListener() {
            @Override
            public void onRatingChanged(float rating, boolean canceled) {
                Log.d("rating","select");
                // For example, 0 stars reads Not Now, 2.5 or 3.0 reads Feedback, and 3.5 or more
                // reads Rate Us.
                if(rating==0.0){
                    ratingDialog.setButtonText("Not Now");

                }else if(rating<=3.0){
                    ratingDialog.setButtonText("Feedback");
                }else{
                    ratingDialog.setButtonText("Rate Us");
                }
            }
        });

        ratingBuilder.setOnSubmitListener(new RatingDialog.Builder.OnSubmitListener() {
            @Override
            public void onSubmit(String comment) {
                Log.d("rating","submit");
            }
        });
        // The field is assigned here, before any user action can reach the listeners that use it.
        ratingDialog = ratingBuilder.build();
        ratingDialog.show();

        // The close button is wired only when the built dialog exposes one.
        if(ratingDialog!=null&& ratingDialog.getCloseButton()!=null){

            ratingDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The interstitial follows only a dismissal made through this button.
                    if (ratingDialog != null) {
                        ratingDialog.dismiss();
                        if(!PrefsManager.getInstance(BatterySavingActivity.this).getBoolean("is_premium")){
                            showInterstitial();
                        }
                    }
                }
            });
        }
    }
    /**
     * Shows through adLoader, not the interstitialAd field, and only while the global
     * AdConfig.enabled switch is on.
     */
    private void showInterstitial(){
        if (AdConfig.enabled) {
            adLoader.show();
        }
    }

    /**
     * Shows the progress view as soon as the service reports the scan has begun.
     */
    @Override
    public void onScanStarted(Context context) {
        setProgressVisible(true);

    }

    /**
     * Sets the ring progress and a percent text from the scan counts reported by the service.
     */
    @Override
    public void onScanProgress(Context context, int progress, int max) {
        progress_bar.setProgress(progress);
        // Integer math truncates: 3 of 12 gives 25%, and 1 of 3 gives 33%. A max of 0 shows 100%
        // instead of dividing by zero.
        int newprogress = max > 0 ? ((progress * 100) / max) : 100;
        percentText.setText(newprogress+"%");
        progress_bar.setMax(max);
    }

    /**
     * Replaces the list with the scanned items whose selected flag is false and totals their
     * sizes. It also wires the icon swap onto the blink animation, then shows or hides the header
     * and footer.
     */
    @Override
    public void onScanFinished(Context context, List<JunkItem> items) {
        this.items.clear();
        this.blinkItems.clear();

        totalSize = 0;
        // For example, items of sizes 10, 20 and 30 with only the second selected list two entries
        // and set totalSize to 40.
        for(JunkItem item : items) {
            if (!item.selected) {
                this.items.add(item);
                this.blinkItems.add(item); //blink_items_list
                totalSize+=item.size;
            }
        }
        // Only the animation last stored by startBlink gets this listener, and the swap happens on
        // each of its repeats.
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // With three or fewer entries the images keep their current icons. With more, the
                // list is shuffled and its first three icons are shown at 100 by 100 pixels.
                if(blinkItems.size()>3) {

                    Collections.shuffle(blinkItems);

                    resizeImage(iv_blink_large);
                    resizeImage(iv_blink_medium);
                    resizeImage(iv_blink_normal);

                    Animation fadeOut = AnimationUtils.loadAnimation(BatterySavingActivity.this, R.anim.fadeout);
                    iv_blink_large.setImageDrawable(blinkItems.get(0).icon);
                    iv_blink_medium.setImageDrawable(blinkItems.get(1).icon);
                    iv_blink_normal.setImageDrawable(blinkItems.get(2).icon);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // Needed because items was changed in place rather than replaced.
        adapter.notifyDataSetChanged();
        setProgressVisible(false);
        // An empty result hides both the header and the clear footer, so nothing can be cleaned.
        if( this.items.size() > 0){
            header.setVisibility(View.VISIBLE);
            bottom_lin.setVisibility(View.VISIBLE);
        }
        else{
            header.setVisibility(View.GONE);
            bottom_lin.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the view from invisible to visible over duration ms and then back again, forever.
     * offset delays only the first run.
     */
    public void startBlink(View view, int duration, int offset)
    {
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f); // Change alpha from invisible to fully visible
        blinkAnimation.setDuration(duration);
        blinkAnimation.setStartOffset(offset);
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the view fades back out
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        view.startAnimation(blinkAnimation);
    }

    public  void resizeImage(ImageView img)
    {
        // Edits the view's existing LayoutParams object, so the view must already have one from
        // its layout.
        ViewGroup.LayoutParams params = img.getLayoutParams();
        //Changes the height and width to the specified *pixels*
        params.width = 100;
        params.height = 100;
        img.setLayoutParams(params);
    }

    /**
     * Answers in up to three steps, returning the first definite result.
     */
    public boolean canDrawOverlays(Context context) {
        // The first step runs only after Marshmallow; a false from Settings.canDrawOverlays falls
        // through to the next checks rather than returning.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
            return true;
        } else {
            // On Marshmallow and later the SYSTEM_ALERT_WINDOW app op decides when the service is
            // present and the check does not throw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (manager != null) {
                    try {
                        return manager.checkOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
                    } catch (Exception ignore) {
                    }
                }
            }
            // Last resort: tries to add and at once remove a 0 by 0 overlay window, which is
            // transparent and can't take focus or touches. Any exception means no permission.
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return false;
                }
                View view = new View(context);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(0, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
                view.setLayoutParams(layoutParams);
                // TYPE_APPLICATION_OVERLAY is used from Oreo on and TYPE_SYSTEM_ALERT before,
                // matching what each version accepts.
                windowManager.addView(view, layoutParams);
                windowManager.removeView(view);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
    /**
     * Only the overlay request (11) is handled here; the usage-access result (2) is left to
     * onResume, which checks access again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A refused overlay only shows a centered toast and stops the flow.
        if (requestCode == 11) {
            if (!canDrawOverlays(this)) {
                Toast toast = Toast.makeText(getApplicationContext(), "Permission not allowed", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // With overlay granted, FloatingButtonService is started and the usage-access
                // settings open in a new task; onRestart stops that service when the user comes
                // back.
                startService(new Intent(this, FloatingButtonService.class));
                try {
                    Intent intent=new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * The AdEventListener callbacks from adLoader are not acted on.
     */
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad() {

    }

    @Override
    public void onAdClosed() {

    }
    /**
     * super.onBackPressed runs first and normally finishes the activity; the cleanup after it
     * still runs in this call.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        boolean isHibernate = PrefsManager.getInstance(BatterySavingActivity.this).getBoolean("isHybernate");
        if (service != null && isServiceRunning(CoreBatteryService.class)) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Dropping pending callbacks keeps the permission screen or the delayed clear from
        // starting after the user has left.
        if( handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        if( clearHandler!=null){
            clearHandler.removeCallbacksAndMessages(null);
        }
        // When notification_click is set, MainActivity is opened instead of showing an ad.
        boolean fromNotification = PrefsManager.getInstance(BatterySavingActivity.this).getBoolean("notification_click");

        if(fromNotification){
            startActivity(new Intent(BatterySavingActivity.this, MainActivity.class));
            finish();
        }else{
            if(!PrefsManager.getInstance(this).getBoolean("is_premium")){
                showInterstitial();
            }
        }
        // The interstitial loader is let go only after the ad was asked to show.
        if(adLoader!=null) {
            adLoader.cancel();
            adLoader.destroy();
            adLoader.release();
        }
    }

    /**
     * Repeats the ad release and unbind from onBackPressed, so both may run for one exit; a second
     * unbind throws IllegalArgumentException, which is caught.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adLoader!=null) {
            adLoader.cancel();
            adLoader.destroy();
            adLoader.release();
        }
        if (service != null && isServiceRunning(CoreBatteryService.class)) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs the clear after a 1500 ms wait. It force-stops the checked apps through the bound
     * service, switches to the finished screen, stores the clean time and then may prompt for a
     * rating or an ad.
     */
    public void onClickClear() {
        // The button is disabled before the delay so a second tap can't queue another clear.
        clearButton.setClickable(false);
        clearButton.setEnabled(false);
        clearHandler = new Handler();

        loadingBar.setVisibility(View.VISIBLE);
        clearButton.setText("");
        clearHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                iv_back_btn_battery_saver.setOnClickListener(v -> onBackPressed());
                rl_battery_saver_anim.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
                bottom_lin.setVisibility(View.GONE);
                long cleanedSize = 0;
                // The loop walks backward so a removal does not shift entries still to be visited.
                // For example, with A checked 10, B unchecked 20 and C checked 5, C and A are
                // removed, cleanedSize is 15, and totalSize goes from 35 to 20.
                for (int i = items.size()-1; i >= 0; i--) {
                    // Only items with checked set are killed and counted. The rest stay in the
                    // list and in totalSize.
                    if(items.get(i).checked) {
                        cleanedSize+=items.get(i).size;
                        // This needs a bound service; the field is set only after
                        // onServiceConnected.
                        service.forceStopApp(items.get(i).name);
                        items.remove(items.get(i));
                        adapter.notifyDataSetChanged();
                    }
                }
                Bundle params = new Bundle();
                MyApp.getAnalytics().logEvent("batterysaving_activity_done", params);
                totalSize -= cleanedSize;
                final Handler tickHandler = new Handler();

                // The tick animates 300 ms after the finished layout appears.
                tickHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        check_tick.check();
                        tickHandler.removeCallbacksAndMessages(null);
                    }
                },300);
                // The saved-size text comes from getMemoryText, not from cleanedSize.
                tv_battery_saved.setText(getMemoryText());
                if(!PrefsManager.getInstance(BatterySavingActivity.this).getBoolean("is_premium")) {
                    AdLoader adLoader = new AdLoader(BatterySavingActivity.this);
                    adLoader.loadNativeAd(bannerContainer, R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                    adLoader.setAdListener(new AdLoader.AdListener() {
                        @Override
                        public void onAdFailed() {

                        }

                        @Override
                        public void onAdLoaded() {
                            rl_adview.setVisibility(View.VISIBLE);
                        }
                    });
                }

                long currentTime = System.currentTimeMillis();
                PrefsManager prefsManager = PrefsManager.getInstance(BatterySavingActivity.this);
                // countTimeCean counts cleans: 0, 1 and 2 are raised by one, and at 3 the dialog
                // is offered and the counter resets to 0. Starting from 0, the dialog therefore
                // comes on the fourth clean.
                if(!rateUsShown){
                    int initialValue = prefsManager.getInt("countTimeCean");
                    if (initialValue < 3) {
                        initialValue++;
                        PrefsManager.getInstance(BatterySavingActivity.this).putInt("countTimeCean", initialValue);
                    } else if (initialValue == 3) {
                        maybeShowRating();
                        initialValue = 0;
                        PrefsManager.getInstance(BatterySavingActivity.this).putInt("countTimeCean", initialValue);
                    }
                }else{
                    if(!prefsManager.getBoolean("is_premium")){
                        showInterstitial();
                    }
                }

                // Storing the time makes any reopening within the next minute show the finished
                // screen instead of scanning.
                PrefsManager.getInstance(BatterySavingActivity.this).putLong("hybernateTime", currentTime);
                PrefsManager.getInstance(BatterySavingActivity.this).putBoolean("isHybernate", true);
            }
        },1500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Coming back, for example from the settings screens, stops the floating button started in
     * onActivityResult.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isServiceRunning(FloatingButtonService.class)) {
            stopService(new Intent(this, FloatingButtonService.class));
        }
    }
    /**
     * Runs on every return to the screen, including after leaving the usage-access settings. With
     * access granted it repeats onCreate's choice between scanning and the finished screen,
     * building a new adapter and binding again in scan mode.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        if (isUsageAccessGranted()) {

            // If the preference now says the rating was shown, any open rating dialog is
            // dismissed.
            rateUsShown= PrefsManager.getInstance(this).getBoolean("rate_us_dilog");
            if (rateUsShown) {
                if (ratingDialog != null) {
                    ratingDialog.dismiss();
                }
            }

            layout_container.setVisibility(View.VISIBLE);
            lastHibernateTime = PrefsManager.getInstance(BatterySavingActivity.this).getLong("hybernateTime", 0);

            // Same one-minute rule as onCreate, but it reads the clock directly and does not
            // update currentTime or elapsedTime.
            if (System.currentTimeMillis() - lastHibernateTime >= 60*1000) {
                new com.google.android.gms.ads.AdRequest.Builder()
                        .build();

                if(!PrefsManager.getInstance(this).getBoolean("is_premium")) {
                    AdLoader adLoader = new AdLoader(this);
                    adLoader.loadNativeAd(bannerContainer, R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                    adLoader.setAdListener(new AdLoader.AdListener() {
                        @Override
                        public void onAdFailed() {

                        }

                        @Override
                        public void onAdLoaded() {
                            rl_adview.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // A new adapter over the same items list replaces any earlier one, and the service
                // is bound again, which triggers another scan.
                adapter = new BatterySavingAdapter(context, items);
                PrefsManager.getInstance(this).putBoolean("isHybernate", true);
                mListView.setAdapter(adapter);
                bindService(new Intent(context, CoreBatteryService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                final int footerHeight = context.getResources().getDimensionPixelSize(R.dimen.footer_height);
                mListView.setOnScrollListener(new FooterScrollListener(ScrollViewType.FOOTER, null, 0, bottom_lin, footerHeight));

                textCounter.setAutoFormat(false);
                textCounter.setFormatter(new CounterFormatter());
                textCounter.setAutoStart(false);
                textCounter.setIncrement(5f); // the corresponding increment of the counter
                textCounter.setTimeInterval(50); // the time interval of the increment


                startBlink(iv_blink_large, 2000, 0);
                startBlink(iv_blink_medium, 1800, 0);
                startBlink(iv_blink_normal, 1600, 0);
            }else {
                // Unlike the matching branch in onCreate, this one leaves tv_battery_saved visible
                // and loads no banner ad.
                iv_back_btn_battery_saver.setOnClickListener(v -> onBackPressed());
                check_tick.check();
                rl_battery_saver_anim.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
                tv_battery_save_suffix.setVisibility(View.GONE);
                bottom_lin.setVisibility(View.GONE);
                PrefsManager.getInstance(BatterySavingActivity.this).putBoolean("isHybernate", false);
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the first line of /proc/meminfo, which on Linux is MemTotal in kB. It keeps the last
     * run of digits and scales it to the largest unit above 1, formatted with up to two decimals
     * and no unit suffix. An IOException leaves the result as an empty string.
     */
    public String getMemoryText(){
        String freeMemory = "";
        DecimalFormat df= new DecimalFormat("#.##");

        try
        {
            // The file is opened read-only and closed after its first line is parsed.
            RandomAccessFile reader = new RandomAccessFile( "/proc/meminfo", "r" );
            String load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Each find overwrites value, so the last number on the line wins.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            double totalMemory = Double.parseDouble(value);
            double mb = totalMemory / 1024.0;
            double gb = totalMemory / 1048576.0;
            double tb = totalMemory / 1073741824.0;

            // For example, 3891234 kB gives mb of about 3800 and gb of about 3.711, so the text is
            // 3.71.
            if (tb > 1) {
                freeMemory = df.format(tb);
            } else if (gb > 1) {
                freeMemory = df.format(gb);
            } else if (mb > 1) {
                freeMemory = df.format(mb);
            } else {
                freeMemory = df.format(totalMemory);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return freeMemory;
    }

    /**
     * Shows the dialog only while rateUsShown is false, as cached from the rate_us_dilog
     * preference.
     */
    public void maybeShowRating() {
        if (!rateUsShown) {
            showRatingDialog();
        }
    }
}
