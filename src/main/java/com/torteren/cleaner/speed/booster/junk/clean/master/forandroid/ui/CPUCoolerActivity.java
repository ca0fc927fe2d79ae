/*
 * Scans running apps through a bound CPUCoolerService, lists them for the user to stop, and
 * reports a temperature difference read before and after stopping them. After storage permissions
 * are granted in onCreate, the activity asks for usage access, and for overlay permission first
 * when that is missing. Once access is present and at least 10 seconds have passed since the time
 * stored under "hybernateTimeCool", it binds the service, whose connection callback registers this
 * activity as ScanListener and starts the scan. Scan callbacks fill junkItems, which the
 * CpuCoolerAdapter shares, and record baseTemperature when the scan reaches 100%. A clear tap
 * later force-stops checked items, compares a new reading with baseTemperature and stores the new
 * cool time; onResume repeats the setup whenever access is present, and ad loading is skipped when
 * "is_premium" is set.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ads.sdk.callbacks.AdCallback;
import com.ads.sdk.callbacks.AdEventCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.CpuCoolerAdapter;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.junk.JunkItem;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CPUCoolerService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.FloatingButtonService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.CheckView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RatingDialog;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdConfig;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdFormat;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdType;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.CounterView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.formatters.CounterFormatter;
import com.scroll.footer.library.enums.ScrollViewType;
import com.scroll.footer.library.listeners.FooterScrollListener;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives scan events from CPUCoolerService through ScanListener and ad events from AdLoader
 * through AdEventListener; the fields annotated with BindView hold views only after
 * ButterKnife.bind runs in onCreate.
 */
public class CPUCoolerActivity extends AppCompatActivity
        implements CPUCoolerService.ScanListener, AdLoader.AdEventListener {
    AdRequest adRequestInterstitial;
    CpuCoolerAdapter junkAdapter;
    /**
     * Epoch milliseconds of the last finished clear, read from "hybernateTimeCool" with 0 as
     * default; a gap of at least 10000 ms from now decides between a fresh scan and the
     * already-cooled screen.
     */
    long lastCoolTime;
    ListView mListView;
    RatingDialog rateDialog;
    boolean rateUsShown = false;
    RelativeLayout rl_adview;
    @BindView(R.id.bottom_lin)
    LinearLayout bottom_lin;
    @BindView(R.id.check_tick)
    CheckView check_tick;
    @BindView(R.id.layout_container)
    RelativeLayout layout_container;
    @BindView(R.id.native_admob_container)
    FrameLayout native_admob_container;
    @BindView(R.id.tv_battery_saved)
    TextView tv_battery_saved;
    @BindView(R.id.rl_battery_anim)
    LinearLayout rl_battery_saver_anim;
    @BindView(R.id.header)
    RelativeLayout header;
    @BindView(R.id.tv1)
    TextView tv_junk_Cleaned;
    @BindView(R.id.clear)
    Button clearButton;
    @BindView(R.id.sufix)
    TextView sufix;
    @BindView(R.id.textCounter)
    CounterView textCounter;

    @BindView(R.id.btn_back)
    ImageView iv_back_btn;
    ProgressBar waitingProgress;
    @BindView(R.id.iv_btn_back)
    ImageView iv_back_btn_battery_saver;
    /**
     * Created anew on each clear tap to run the delayed stop work; onBackPressed removes its
     * pending callbacks so that work does not run after leaving.
     */
    Handler delayHandler;
    @BindView(R.id.progress)
    RingProgressBar progress_bar;
    FrameLayout bannerContainer;
    /**
     * Set in onGranted, where elapsedSinceCool is coolStartTime minus lastCoolTime; with no stored
     * cool time the difference is the whole current epoch time, so the 10 second check always
     * passes.
     */
    private long coolStartTime;
    private long elapsedSinceCool;
    private AdLoader interstitialLoader;

    View mProgressBar;
    @BindView(R.id.scan_progress_text)
    TextView mProgressBarText;
    /**
     * The same list object is handed to CpuCoolerAdapter, so every add, clear or remove here must
     * be followed by notifyDataSetChanged for the list view to match.
     */
    List<JunkItem> junkItems = new ArrayList<>();
    /**
     * Holds the same entries as junkItems after a scan and is shuffled on every blink repeat to
     * choose the three icons shown; removals in onClickClear touch only junkItems, so stopped apps
     * can still appear here.
     */
    List<JunkItem> blinkItems = new ArrayList<>();
    private CPUCoolerService coolerService;
    /**
     * Pattern "#.#" keeps at most one decimal and drops a trailing zero, e.g. 37.46 becomes "37.5"
     * and 40.0 becomes "40".
     */
    DecimalFormat decimalFormat;
    TextView progressText;
    /**
     * Runs the delayed launch of PermissionAnimationActivity; onBackPressed clears it so that
     * launch cannot fire after the user backs out.
     */
    Handler permissionHandler;
    /**
     * Overwritten by each startBlink call, so after the three calls it refers to the animation on
     * iv_blink_normal, and the repeat listener set in onScanFinished fires on that animation's
     * 1600 ms cycle.
     */
    Animation blinkAnimation;
    ImageView iv_blink_large;
    ImageView iv_blink_medium;
    ImageView iv_blink_normal;
    private Context appContext;
    private InterstitialAd interstitialAd;

    /**
     * Reused by readFileUntil; only one read into it is made per call, so at most the first 4096
     * bytes of a file are seen.
     */
    private byte[] readBuffer = new byte[4096];
    /**
     * Set once the battery broadcast supplies a reading and never cleared afterwards; from then on
     * readTemperature skips its first division by 1000 even if the thermal file is readable again.
     */
    private boolean fromBatteryFallback;

    /**
     * Temperature recorded when the scan reports 100%; onClickClear compares a later reading
     * against it.
     */
    private float baseTemperature = 0.0f;

    /**
     * Caches the last result of the hasUsageAccess() method, which writes it on Lollipop and
     * later.
     */
    boolean hasUsageAccess = false;

    public CPUCoolerActivity() {
        // instances are created and discarded
        new AdCallback() {
        };
        new AdEventCallback() {
        };
    }

    /**
     * Returns the text before the first delimiter in the first chunk read from the file, or the
     * whole chunk when no delimiter appears, e.g. content "42000\n" gives nRead 6, the loop stops
     * at pos 5 and the result is "42000". A missing, unreadable or empty file (read returns -1)
     * leaves the result null. Bytes become a String with the platform default charset.
     */
    @SuppressLint("NewApi")
    private String readFileUntil(String filePath, char delimiter) {
        String results = null;
        // The read may happen on the main thread, so StrictMode disk-read checks are relaxed for
        // its duration and the previous policy is put back in finally.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            int nRead = is.read(readBuffer);
            is.close();
            if (nRead > 0) {
                int pos = 0;
                // Scanning stops at nRead so bytes left in the shared buffer by an earlier, longer
                // read are never included.
                while (pos < nRead && readBuffer[pos] != delimiter) {
                    pos++;
                }
                results = new String(readBuffer, 0, pos);
            }
        } catch (FileNotFoundException e) {
            // missing file: results stays null
        } catch (IOException e) {
            // unreadable file: results stays null
        } finally {
            // Covers the case where read throws before the close above is reached; by the
            // Closeable contract a second close on an already closed stream has no effect.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            StrictMode.setThreadPolicy(oldPolicy);
        }

        return results;
    }

    /**
     * Called with true from onScanStarted and with false once onScanFinished has filled the list;
     * hiding plays the platform fade_out animation on the view before setting it GONE.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar
                    .startAnimation(AnimationUtils.loadAnimation
                            (appContext, android.R.anim.fade_out));
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the given class's full name with each running service's class name; since Android O
     * getRunningServices returns only the caller's own services to ordinary apps, which includes
     * the app's own services checked here.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binding is the entry point of a scan: onServiceConnected casts the binder to
     * CPUCoolerService.LocalBinder, which only works for a service in the same process, registers
     * this activity for scan callbacks and starts the scan at once. A disconnect removes the
     * listener and drops the reference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            coolerService = ((CPUCoolerService.LocalBinder) service).getService();
            coolerService.setScanListener(CPUCoolerActivity.this);
            coolerService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coolerService.setScanListener(null);
            coolerService = null;
        }
    };

    /**
     * Brings the raw reading to degrees Celsius. On Marshmallow and later a thermal-file value is
     * divided by 1000, and any result still above 100 is divided again, e.g. "42000" gives 42.0 on
     * API 23, and 42000 then 42.0 on API 22. A battery reading of 315 tenths arrives as 31.5 and
     * skips the first division. Any exception, such as a non-numeric file, yields 0.
     */
    private float readTemperature() {
        float temp = 0;
        try {
            temp = readTemperatureRaw();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !fromBatteryFallback) {
                temp /= 1000;
            }
            if (temp > 100) {
                temp /= 1000;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Tries the thermal zone 0 sysfs file first; its text goes straight to Long.parseLong, so any
     * stray character throws and is handled by readTemperature. Without the file, registerReceiver
     * with a null receiver returns the last sticky battery-changed broadcast without registering
     * anything, and EXTRA_TEMPERATURE, in tenths of a degree, defaults to 0 when absent.
     */
    private float readTemperatureRaw() {
        String content = readFileUntil("/sys/devices/virtual/thermal/thermal_zone0/temp", '\n');
        if (content != null) {
            return Long.parseLong(content);
        }

        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        float temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        fromBatteryFallback = true;
        return temp;
    }

    /**
     * Checks the usage-stats app op for this app's uid; MODE_DEFAULT means the op defers to the
     * PACKAGE_USAGE_STATS permission, so that grant decides instead. Before Lollipop no check is
     * made and access is reported as present.
     */
    private boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            hasUsageAccess = mode == AppOpsManager.MODE_ALLOWED;
            if (mode == AppOpsManager.MODE_DEFAULT) {
                hasUsageAccess = (checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                        == PackageManager.PERMISSION_GRANTED);
            }
            return hasUsageAccess;
        }
        return true;
    }

    /**
     * Builds a Mobile Ads interstitial for the ad unit in R.string.inter_am and requests an ad
     * only for non-premium users. While an ad is open the "is_ad_show_check" flag is true; closing
     * it clears the flag and stores a freshly built interstitial in interstitialAd, so each close
     * starts loading the next ad. Clicks are logged as an analytics event.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.inter_am));
        if (!PrefsManager.getInstance(this).getBoolean("is_premium")) interstitial.loadAd(new AdRequest.Builder().build());
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                CPUCoolerActivity.this.interstitialAd = createInterstitial();
                PrefsManager.getInstance(CPUCoolerActivity.this).putBoolean("is_ad_show_check", false);
            }

            @Override
            public void onAdOpened() {

                PrefsManager.getInstance(CPUCoolerActivity.this).putBoolean("is_ad_show_check", true);
                super.onAdOpened();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Bundle bundle = new Bundle();
                MyApp.getAnalytics().logEvent("battery_activity_interstitial_clicked", bundle);
            }


        });
        return interstitial;
    }

    /**
     * Showing goes through interstitialLoader, not the interstitialAd field, and only while
     * AdConfig.enabled is set; callers check the premium flag before calling.
     */
    private void showInterstitial() {
        if (AdConfig.enabled) {
            interstitialLoader.show();
        }
    }

    @Override
    public void onScanStarted(Context context) {
        setProgressVisible(true);
    }

    @Override
    public void onScanProgress(Context context, int progress, int max) {
        progress_bar.setProgress(progress);
        // Integer percentage, e.g. progress 37 of max 50 gives 74. An empty scan (0 of 0) counts
        // as done.
        int percent = max > 0 ? (progress * 100) / max : 100;
        // Every callback at 100% takes a fresh reading, so the last one before onScanFinished
        // becomes the baseline used by onClickClear; the label then shows that temperature instead
        // of a percentage.
        if (percent == 100) {

            baseTemperature = readTemperature();
            progressText.setText(decimalFormat.format(baseTemperature) + " °C");

        } else {

            progressText.setText(percent + "%");
        }
        progress_bar.setMax(max);
    }

    /**
     * Called when the service's scan ends; both lists are rebuilt from scratch so a later rescan
     * does not duplicate entries.
     */
    @Override
    public void onScanFinished(Context context, List<JunkItem> apps) {
        List<ApplicationInfo> packages;
        // Every installed package name is written to the log under tag "BANK"; the loop does not
        // touch the lists.
        packages = getPackageManager().
                getInstalledApplications(0);
        for (ApplicationInfo appInfo : packages) {
            Log.i("BANK", "name/: " + appInfo.packageName);
        }
        this.junkItems.clear();
        this.blinkItems.clear();

        // Only items not already marked selected are listed, and their icons are the ones that
        // blink.
        for (JunkItem junkItem : apps) {
            if (!junkItem.selected) {
                this.junkItems.add(junkItem);
                this.blinkItems.add(junkItem);
            }
        }
        // Each listener set here replaces the previous one on the same animation object, so
        // repeated scans leave a single listener.
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Shuffling and picking indices 0 to 2 needs more than three items; with three or
                // fewer the icons keep whatever they showed before. Each repeat of the alpha cycle
                // draws a new random trio.
                if (blinkItems.size() > 3) {
                    Collections.shuffle(blinkItems);
                    setSquareSize(iv_blink_large);
                    setSquareSize(iv_blink_medium);
                    setSquareSize(iv_blink_normal);
                    AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.fadeout);
                    iv_blink_large.setImageDrawable(blinkItems.get(0).icon);
                    iv_blink_medium.setImageDrawable(blinkItems.get(1).icon);
                    iv_blink_normal.setImageDrawable(blinkItems.get(2).icon);

                }

            }
        });
        junkAdapter.notifyDataSetChanged();

        setProgressVisible(false);
        // Visibility follows the size of the filtered list, not the raw scan result.
        if (junkItems.size() > 0) {
            header.setVisibility(View.VISIBLE);
            bottom_lin.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
            bottom_lin.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the view from invisible to opaque and back forever, each half taking duration ms,
     * after a start delay of offset ms.
     */
    public void startBlink(View v, int duration, int offset) {
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(duration);
        blinkAnimation.setStartOffset(offset);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        v.startAnimation(blinkAnimation);
    }

    /**
     * Sizes are raw pixels, not density-independent units, so the icons look smaller on denser
     * screens.
     */
    public void setSquareSize(ImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = 100;
        params.height = 100;
        view.setLayoutParams(params);
    }

    /**
     * Checks overlay permission in three stages. On API 24 and later a true
     * Settings.canDrawOverlays ends the check; on API 23 and later the system_alert_window app op
     * is asked, and an exception there falls through. Last, a 0 by 0, non-focusable, non-touchable
     * overlay window is added and removed: success means it may be drawn, any exception means it
     * may not. The window type is TYPE_APPLICATION_OVERLAY from Oreo and TYPE_SYSTEM_ALERT before.
     */
    public boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsMgr != null) {
                try {
                    return appOpsMgr.checkOp("android:system_alert_window", Binder.getCallingUid(), context.getPackageName())
                            == AppOpsManager.MODE_ALLOWED;
                } catch (Exception e) {
                    // fall back to adding a test view below
                }
            }
        }
        try {
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mgr == null) return false; //getSystemService might return null
            View viewToAdd = new View(context);
            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSPARENT);
            } else {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSPARENT);
            }
            viewToAdd.setLayoutParams(params);
            mgr.addView(viewToAdd, params);
            mgr.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Request 11 comes back from the overlay settings screen opened in onGranted. With permission
     * granted, the floating button service starts and the usage access settings screen opens under
     * request 2; request 2 results are not handled here, and onResume rechecks access when this
     * activity resumes. Without permission only a centered toast is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (!canDrawOverlays(this)) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Permission not allowed",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                startService(new Intent(this, FloatingButtonService.class));
                try {
                    Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * AdLoader event callbacks for interstitialLoader are accepted but ignored.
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
     * super.onBackPressed runs first and by default finishes the activity, so the steps after it
     * are cleanup and follow-up: unbinding the scan service, cancelling pending delayed work, then
     * going to MainActivity when the "notification_click" flag is set or showing an interstitial
     * to non-premium users otherwise.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsManager.getInstance(this).getBoolean("isHybernateCool");
        // Unbinding happens only while a service reference exists; an IllegalArgumentException,
        // thrown when the connection is not bound, is logged and ignored.
        if (coolerService != null && isServiceRunning(CPUCoolerService.class)) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (permissionHandler != null) {
            permissionHandler.removeCallbacksAndMessages(null);
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }

        if (PrefsManager.getInstance(this).getBoolean("notification_click")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            if (!PrefsManager.getInstance(this).getBoolean("is_premium")) {

                showInterstitial();
            }
        }
        // The interstitial loader is let go only after the ad was asked to show.
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
            interstitialLoader.cancel();
            interstitialLoader.release();
        }

    }

    /**
     * Disables the button at once so a second tap cannot queue another run, shows the waiting
     * spinner and does the work 1.5 seconds later. The delayed step stops checked apps through
     * coolerService, so it needs the service bound and the scan finished first.
     */
    @OnClick(R.id.clear)
    public void onClickClear() {

        clearButton.setClickable(false);
        clearButton.setEnabled(false);

        delayHandler = new Handler();
        waitingProgress.setVisibility(View.VISIBLE);

        clearButton.setText("");

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingProgress.setVisibility(View.GONE);
                iv_back_btn_battery_saver.setOnClickListener(view -> onBackPressed());


                rl_battery_saver_anim.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
                bottom_lin.setVisibility(View.GONE);

                // Walks from the end so removing an item does not shift the indices still to be
                // visited. Only items whose checked flag is set are force-stopped and removed.
                for (int i = junkItems.size() - 1; i >= 0; i--) {
                    if (junkItems.get(i).checked) {
                        coolerService.forceStopApp(junkItems.get(i).name);
                        // remove(Object) drops the first element equal to this item, going by the
                        // item's equals.
                        junkItems.remove(junkItems.get(i));
                        junkAdapter.notifyDataSetChanged();
                    }
                }
                Bundle bundle = new Bundle();
                MyApp.getAnalytics().logEvent("cpucooler_activity_done", bundle);

                // Ticks the check mark 300 ms after the results panel appears, then clears this
                // handler's own queue.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        check_tick.check();

                        handler.removeCallbacksAndMessages(null);
                    }
                }, 300);

                // The shown amount is the absolute difference from baseTemperature with a floor of
                // 1 degree: base 42.3 and now 40.1 give 2.2, shown "2.2 °C"; base 40.0 and now
                // 40.4 give 0.4, raised to 1 and shown "1 °C"; equal readings also give 1.
                float currentTemp = readTemperature();
                float checkTemp;
                float degree = 0f;
                if (currentTemp > baseTemperature) {
                    checkTemp = currentTemp - baseTemperature;
                } else if (currentTemp == baseTemperature) {
                    checkTemp = 1f;
                } else {
                    checkTemp = baseTemperature - currentTemp;
                }
                if (checkTemp < 1.0f) {
                    degree = 1.0f;
                } else {
                    degree = checkTemp;
                }
                String tempSaved = decimalFormat.format(degree);
                tv_battery_saved.setText(tempSaved + " °C");

                // Non-premium users get a native ad in bannerContainer, and rl_adview is revealed
                // only when that ad loads.
                if (!PrefsManager.getInstance(CPUCoolerActivity.this).getBoolean("is_premium")) {

                    AdLoader nativeAdLoader = new AdLoader(CPUCoolerActivity.this);
                    nativeAdLoader.loadNativeAd(bannerContainer,
                            R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                    nativeAdLoader.setAdListener(new AdLoader.AdListener() {
                        @Override
                        public void onAdFailed() {

                        }

                        @Override
                        public void onAdLoaded() {

                            rl_adview.setVisibility(View.VISIBLE);
                        }

                    });
                }
                // With the rating dialog already shown, non-premium users get an interstitial.
                // Otherwise "countTimeCool" counts clears: stored 0, 1 and 2 become 1, 2 and 3,
                // and at 3 onCoolDone runs and the count goes back to 0, so onCoolDone runs on
                // every fourth clear; a stored value above 3 is left as is.
                long cooltime = System.currentTimeMillis();
                if (rateUsShown) {
                    if (!PrefsManager.getInstance(CPUCoolerActivity.this).getBoolean("is_premium")) {
                        showInterstitial();
                    }
                } else {
                    int coolCount = PrefsManager.getInstance(CPUCoolerActivity.this).getInt("countTimeCool");

                    if (coolCount < 3) {
                        PrefsManager.getInstance(CPUCoolerActivity.this).putInt("countTimeCool", (coolCount + 1));
                    } else if (coolCount == 3) {
                        onCoolDone();
                        PrefsManager.getInstance(CPUCoolerActivity.this).putInt("countTimeCool", 0);
                    }
                }
                // Storing this time makes the next onCreate or onResume within 10 seconds show the
                // already-cooled screen instead of scanning again.
                PrefsManager.getInstance(CPUCoolerActivity.this).putLong("hybernateTimeCool", cooltime);
                PrefsManager.getInstance(CPUCoolerActivity.this).putBoolean("isHybernateCool", true);
            }
        }, 1500);


    }

    /**
     * Sets up views and the ad loader, then gates everything else behind the storage permission
     * request: denial finishes the activity, and a grant continues into the usage access and 10
     * second checks below.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        decimalFormat = new DecimalFormat("#.#");

        appContext = this;
        ButterKnife.bind(this);
        // Logs the reading from readCpuTemperature; that value is not used anywhere else.
        Log.i("TRTRT", "CPU Temperature: " + readCpuTemperature());
        if (coolerService != null && isServiceRunning(CPUCoolerService.class)) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        bannerContainer=findViewById(R.id.banner_container);

        LinearLayout ll_banner_container=findViewById(R.id.ll_banner_container);
        waitingProgress = findViewById(R.id.pb_waiting);
        progressText=findViewById(R.id.tv_new_progress);
        iv_back_btn.setOnClickListener(view -> onBackPressed());



        Bundle bundle = new Bundle();
        MyApp.getAnalytics().logEvent("batterysaving_activity_click", bundle);

        rateUsShown = PrefsManager.getInstance(this).getBoolean("rate_us_dilog");
        // The activity receives this loader's events; onBackPressed and onDestroy both tear it
        // down.
        interstitialLoader = new AdLoader(this, this, AdType.INTER_AM);
        createInterstitial();
        permissionHandler = new Handler();
        Permissions.check(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                // Without usage access, overlay permission is requested first under request 11 and
                // onActivityResult moves on to usage access; with overlay already allowed, the
                // usage access settings open directly and PermissionAnimationActivity is started
                // 500 ms later over them.
                if (!hasUsageAccess()) {
                    if (!canDrawOverlays(CPUCoolerActivity.this)) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:" + getPackageName())), 11);
                        return;
                    }
                    try {
                        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                        startActivityForResult(intent, 2);
                        permissionHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(CPUCoolerActivity.this, PermissionAnimationActivity.class);
                                startActivity(intent);
                            }
                        }, 500);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Example: last cool at time T and now T + 8000 gives 8000 ms, under 10000, so
                    // the already-cooled branch runs; at T + 12000 the full scan setup runs.
                    layout_container.setVisibility(View.VISIBLE);
                    lastCoolTime = PrefsManager.getInstance(CPUCoolerActivity.this).getLong("hybernateTimeCool", 0);
                    coolStartTime = System.currentTimeMillis();
                    elapsedSinceCool = coolStartTime - lastCoolTime;
                    if (elapsedSinceCool >= 10000) {
                        interstitialAd = createInterstitial();
                        adRequestInterstitial = new AdRequest.Builder().build();
                        // Two native ads are requested for non-premium users: a small one in
                        // native_admob_container, hidden on failure and shown on success, and
                        // another in bannerContainer whose success reveals rl_adview.
                        if (!PrefsManager.getInstance(appContext).getBoolean("is_premium")) {
                            AdLoader nativeAdLoader = new AdLoader(appContext);
                            nativeAdLoader.loadNativeAd(native_admob_container,
                                    R.layout.ad_unified_small, AdFormat.NATIVE_AD_BANNER);
                            nativeAdLoader.setAdListener(new AdLoader.AdListener() {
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
                        if (!PrefsManager.getInstance(CPUCoolerActivity.this).getBoolean("is_premium")) {

                            AdLoader nativeAdLoader = new AdLoader(CPUCoolerActivity.this);
                            nativeAdLoader.loadNativeAd(bannerContainer,
                                    R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                            nativeAdLoader.setAdListener(new AdLoader.AdListener() {
                                @Override
                                public void onAdFailed() {

                                }

                                @Override
                                public void onAdLoaded() {

                                    rl_adview.setVisibility(View.VISIBLE);
                                }

                            });
                        }
                        // The adapter and bindService come before any scan result; binding
                        // triggers onServiceConnected, which starts the scan that fills junkItems.
                        junkAdapter = new CpuCoolerAdapter(appContext, junkItems);
                        PrefsManager.getInstance(CPUCoolerActivity.this).putBoolean("isHybernateCool", true);
                        mListView.setAdapter(junkAdapter);
                        bindService(new Intent(appContext, CPUCoolerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                        Resources res = appContext.getResources();
                        // The footer height is read in pixels from resources and handed, with
                        // bottom_lin, to the list's FooterScrollListener.
                        int scrollPosition = res.getDimensionPixelSize(R.dimen.footer_height);
                        mListView.setOnScrollListener(new FooterScrollListener(ScrollViewType.FOOTER, null, 0, bottom_lin, scrollPosition));

                        // The counter does not start by itself; once started it steps by 5 every
                        // 50 ms, e.g. 100 units take 20 steps, about one second.
                        textCounter.setAutoFormat(false);
                        textCounter.setFormatter(new CounterFormatter());
                        textCounter.setAutoStart(false);
                        textCounter.setIncrement(5f);
                        textCounter.setTimeInterval(50);
                        // Portrait lock applies only on the scan path, not on the already-cooled
                        // path.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // Periods of 2000, 1800 and 1600 ms keep the three icons fading out of
                        // step; the last call leaves blinkAnimation on iv_blink_normal.
                        startBlink(iv_blink_large, 2000, 0);
                        startBlink(iv_blink_medium, 1800, 0);
                        startBlink(iv_blink_normal, 1600, 0);

                    } else {
                        // Already-cooled result: shows the check and message without a
                        // temperature, hides the list header and bottom bar and marks
                        // "isHybernateCool" false.
                        tv_junk_Cleaned.setText("CPU is just cool down");
                        iv_back_btn_battery_saver.setOnClickListener(view -> onBackPressed());


                        check_tick.check();
                        tv_battery_saved.setVisibility(View.GONE);

                        rl_battery_saver_anim.setVisibility(View.VISIBLE);
                        header.setVisibility(View.GONE);
                        bottom_lin.setVisibility(View.GONE);


                        PrefsManager.getInstance(CPUCoolerActivity.this).putBoolean("isHybernateCool", false);

                        if (!PrefsManager.getInstance(CPUCoolerActivity.this).getBoolean("is_premium")) {

                            AdLoader nativeAdLoader = new AdLoader(CPUCoolerActivity.this);
                            nativeAdLoader.loadNativeAd(bannerContainer,
                                    R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                            nativeAdLoader.setAdListener(new AdLoader.AdListener() {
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

            // A denied storage permission ends the activity, so neither branch of onGranted runs.
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }


        });

    }

    /**
     * Runs the same teardown as onBackPressed, covering exits that do not pass through back
     * navigation; unbinding is guarded and tolerates an unbound connection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
            interstitialLoader.cancel();
            interstitialLoader.release();
        }
        if (coolerService != null && isServiceRunning(CPUCoolerService.class)) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Stops FloatingButtonService, started from onActivityResult after overlay permission, once
     * the user returns to this activity from another screen.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        if (isServiceRunning(FloatingButtonService.class)) {
            stopService(new Intent(this, FloatingButtonService.class));
        }
    }

    /**
     * Repeats the onCreate setup every time the activity comes to the foreground with usage
     * access, so returning from the usage access settings leads into the scan. Unlike onCreate's
     * branch, the already-cooled path here leaves the message text and tv_battery_saved unchanged.
     */
    @TargetApi(21)
    @Override
    public void onResume() {
        super.onResume();
        if (hasUsageAccess()) {
            rateUsShown = PrefsManager.getInstance(this).getBoolean("rate_us_dilog");
            if (rateUsShown) {
                if (rateDialog != null) {
                    rateDialog.dismiss();
                }
            }
            layout_container.setVisibility(View.VISIBLE);
            lastCoolTime = PrefsManager.getInstance(this).getLong("hybernateTimeCool", 0);
            if (System.currentTimeMillis() - lastCoolTime >= 10000) {
                new AdRequest.Builder().build();
                if (!PrefsManager.getInstance(this).getBoolean("is_premium")) {

                    AdLoader nativeAdLoader = new AdLoader(this);
                    nativeAdLoader.loadNativeAd(bannerContainer,
                            R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                    nativeAdLoader.setAdListener(new AdLoader.AdListener() {
                        @Override
                        public void onAdFailed() {

                        }

                        @Override
                        public void onAdLoaded() {

                            rl_adview.setVisibility(View.VISIBLE);
                        }

                    });
                }
                junkAdapter = new CpuCoolerAdapter(appContext, junkItems);
                PrefsManager.getInstance(this).putBoolean("isHybernateCool", true);
                mListView.setAdapter(junkAdapter);
                bindService(new Intent(appContext, CPUCoolerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                Resources res = appContext.getResources();
                int scrollPosition = res.getDimensionPixelSize(R.dimen.footer_height);
                mListView.setOnScrollListener(new FooterScrollListener(ScrollViewType.FOOTER, null, 0, bottom_lin, scrollPosition));

                textCounter.setAutoFormat(false);
                textCounter.setFormatter(new CounterFormatter());
                textCounter.setAutoStart(false);
                textCounter.setIncrement(5f);
                textCounter.setTimeInterval(50);


                startBlink(iv_blink_large, 2000, 0);
                startBlink(iv_blink_medium, 1800, 0);
                startBlink(iv_blink_normal, 1600, 0);


            } else {
                iv_back_btn_battery_saver.setOnClickListener(view -> onBackPressed());


                check_tick.check();

                rl_battery_saver_anim.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
                bottom_lin.setVisibility(View.GONE);

                PrefsManager.getInstance(this).putBoolean("isHybernateCool", false);


            }


        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * reads the cpu temperature
     *
     * @return the cpu temperature as a float
     */

    public float readCpuTemperature() {

        // Runs cat in a separate process on the thermal zone 0 path, waits for it to end, and
        // parses the first output line as millidegrees, e.g. "45000" gives 45.0; any failure,
        // including a null line, returns 0.
        Process process;
        try {
            process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
            process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            process.destroy();


            float temp = Float.parseFloat(line);
            return temp / 1000;

        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Called from onClickClear on every fourth clear while the rating dialog has not been shown;
     * its body is empty.
     */
    public void onCoolDone() {

    }
}
