/*
 * Lists installed apps with their storage sizes, shows a total and lets the user uninstall an
 * entry. onCreate binds views, subscribes to uninstall events from RxBus and asks for the storage
 * permissions. Once those are granted, usage access and, when needed, the overlay permission are
 * requested through settings screens, and onActivityResult resumes the flow from their results. On
 * O and later loadAppsAsync reads sizes from StorageStatsManager in an AsyncTask; below O,
 * loadAppsBeforeO picks user packages and loadAppsSync gets each size from a hidden
 * getPackageSizeInfo callback. The fields totalSize, userApps and callbackCount are shared by the
 * loaders, the result handler and the uninstall path, and ads appear only when the premium flag is
 * unset.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.AppListAdapter2;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.AppCleanTask;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.AppInfo;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.FloatingButtonService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageInfoUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdConfig;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdFormat;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers as AdLoader.AdEventListener for the interstitial loader, but its callbacks are empty.
 * The native ad's own listener in onCreate is what sets adLoaded.
 */
public class SoftwareManageActivity extends Activity implements AdLoader.AdEventListener {
    AppListAdapter2 adapter;
    FrameLayout adContainer;

    /**
     * Rebuilt by the loaders' final step. Only the O and later path fills systemApps; the pre-O
     * path adds to userApps alone.
     */
    List<AppInfo> systemApps = new ArrayList<>();
    List<AppInfo> userApps = new ArrayList<>();
    /**
     * Set by the native ad listener. When the list is shown, the ad container is made visible
     * again only if it is GONE and this flag is true.
     */
    private boolean adLoaded = false;
    ImageView iv_back_btn;
    ImageView iv_back_btn_;
    ImageView iv_sftwrMbl;
    ImageView iv_sftwrRipl;
    ImageView iv_sftw_scan;
    ListView listview;

    View mProgressBar;
    TextView mProgressBarText;
    /**
     * Row index in userApps and size in bytes of the app whose uninstall was last requested.
     * Request code 1 reads them to remove that row and lower totalSize.
     */
    int uninstallPosition;
    double uninstallSize;
    private AdLoader adLoader;
    RelativeLayout rl_header;
    RelativeLayout rl_hybernate;

    Disposable disposable;
    Animation scanAnimation;

    TextView textCounterSftwr;

    TextView topText;
    TextView tvInstApps;
    TextView tvUsedStorage;
    TextView tv_suffix;
    /**
     * Counts size callbacks on the pre-O path. The callback that brings it up to
     * installedPackages.size() builds the screen, and an accepted uninstall resets it to 0.
     */
    private int callbackCount = 0;
    /**
     * Holds the result of the most recent hasUsageAccess call.
     */
    private boolean hasUsageAccess = false;
    PackageManager packageManager;
    long appBytes;
    String sizeSuffix;
    /**
     * User packages other than the one matching this class's Java package, collected by
     * loadAppsBeforeO. Its size is the number of callbacks loadAppsSync waits for.
     */
    List<PackageInfo> installedPackages;
    /**
     * 0 shows user apps with the counters and header; any other value shows systemApps under the
     * Attention text.
     */
    private int filterMode;
    Handler handler;
    /**
     * Byte size of the external storage volume, set by updateStorageTotal. It is shown as Total
     * Space only when above zero.
     */
    long totalStorage;
    /**
     * Kept in a field so that back, onDestroy and both back buttons can cancel the scan on O and
     * later.
     */
    AsyncTask<Void, Integer, List<AppInfo>> loadTask;
    /**
     * Sum of user app sizes in bytes. Each loader rebuilds it, each accepted uninstall lowers it,
     * and showTotalSize renders it.
     */
    private long totalSize = 0;
    /**
     * Hidden PackageManager.getPackageSizeInfo, looked up by reflection. It stays null if the
     * lookup fails; invoke then throws inside the surrounding catch, and no size callback arrives.
     */
    private Method sizeInfoMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_software_manage);
        Bundle bundle = new Bundle();

        // Slot for the native banner; its listener sets it to GONE when the ad fails.
        adContainer = findViewById(R.id.native_admob_container);

        // Interstitial loader, kept for showInterstitialAd when the user leaves.
        adLoader = new AdLoader(this, this, AdType.INTER_AM);

        MyApp.getAnalytics().logEvent("softwaremanage_activity_click", bundle);
        // Uninstall requests from the list arrive as RxBus events. observeOn moves them to the
        // main thread because handleUninstallEvent starts an activity there. onDestroy disposes
        // this subscription.
        this.disposable = RxBus.getInstance().toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> SoftwareManageActivity.this.handleUninstallEvent(event));
        // Binding must come before the listeners below, which use iv_back_btn and iv_back_btn_.
        ButterKnife.bind(this, this);

        PrefsManager prefsManager = PrefsManager.getInstance(this);

        if (prefsManager.getBoolean("is_premium") == false) {
            new com.google.android.gms.ads.AdRequest.Builder().build();
        }
        if (!prefsManager.getBoolean("is_premium")) {
            // A separate local loader just for the native banner, apart from the interstitial
            // loader in the field.
            AdLoader adLoader = new AdLoader(this);
            adLoader.loadNativeAd(adContainer, R.layout.ad_unified_small, AdFormat.NATIVE_AD_BANNER);
            adLoader.setAdListener(new AdLoader.AdListener() {
                @Override
                public void onAdFailed() {
                    SoftwareManageActivity.this.adLoaded = false;
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    SoftwareManageActivity.this.adLoaded = true;
                }
            });
        }
        // Created on the main thread. It delays the PermissionAnimationActivity launch, and
        // onBackPressed clears any posts still pending.
        this.handler = new Handler();
        // Cancels a running O scan, then goes through onBackPressed so the interstitial and
        // handler cleanup run, then finishes.
        this.iv_back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && SoftwareManageActivity.this.loadTask != null) {
                    SoftwareManageActivity.this.loadTask.cancel(true);
                }
                SoftwareManageActivity.this.onBackPressed();
                SoftwareManageActivity.this.finish();
            }
        });
        // Same steps as the other back button.
        iv_back_btn_.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && loadTask != null) {
                loadTask.cancel(true);
            }
            onBackPressed();
            finish();
        });
        // App loading starts only from onGranted, so without storage read and write permission no
        // list is built.
        com.nabinbhandari.android.permissions.Permissions.check(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, null, null, new com.nabinbhandari.android.permissions.PermissionHandler() {
            @Override
            @TargetApi(21)
            public void onGranted() {
                // Without usage access, ask for the overlay permission (request 11) when it is
                // missing, else open the settings screen with request code 2;
                // onActivityResult repeats the load once access is granted.
                if (!SoftwareManageActivity.this.hasUsageAccess()) {
                    if (!canDrawOverlays(SoftwareManageActivity.this)) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 11);
                        return;
                    }
                    try {
                        SoftwareManageActivity.this.startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 2);
                        // Launches PermissionAnimationActivity half a second after the usage
                        // access screen is requested, so that it opens on top of that screen.
                        SoftwareManageActivity.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SoftwareManageActivity.this, PermissionAnimationActivity.class);
                                SoftwareManageActivity.this.startActivity(intent);
                            }
                        }, 500L);
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        activityNotFoundException.printStackTrace();
                    }
                } else {
                    try {
                        // The hidden method is looked up here as well, because the access-granted
                        // branch may load below O right away.
                        sizeInfoMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
                    } catch (NoSuchMethodException noSuchMethodException) {
                        noSuchMethodException.printStackTrace();
                    }

                    // Below O, sizes come from hidden size callbacks; from O on, they come from
                    // StorageStatsManager.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        loadAppsBeforeO();
                    } else {
                        loadAppsAsync();
                    }
                }
            }
        });
    }

    /**
     * Turns an AppCleanTask event into the system uninstall screen for its package, with request
     * code 1. RETURN_RESULT is set so onActivityResult learns whether the uninstall was accepted.
     * Other event types are ignored. The size and row are stored after the launch, but still
     * before the result can come back on this same main thread.
     */
    private void handleUninstallEvent(Object object) {
        if (object instanceof AppCleanTask) {
            Bundle bundle = new Bundle();
            MyApp.getAnalytics().logEvent("softwaremanage_activity_done", bundle);
            AppCleanTask appCleanTask = (AppCleanTask) object;
            String packageName = appCleanTask.getPackageName();

            Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE");
            intent.setData(Uri.parse("package:" + packageName));
            intent.putExtra("android.intent.extra.RETURN_RESULT", true);
            startActivityForResult(intent, 1);
            uninstallSize = appCleanTask.getSize();
            uninstallPosition = appCleanTask.getPosition();
        }
    }

    /**
     * Shows or hides the scan progress view. Hiding starts the platform fade-out animation before
     * setting GONE.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when ActivityManager reports a running service whose class name equals the
     * given class's full name.
     */
    private boolean isServiceRunning(Class<?> cls) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks the package up with flags 0. NameNotFoundException means the package is not installed,
     * so the method returns false.
     */
    private boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds entries for every installed package, system ones included, on the thread pool, and
     * splits them in onPostExecute. Both callers run it only on O and later.
     */
    private void loadAppsAsync() {
        if (filterMode == 0) {
            topText.setText("");
        } else if (filterMode != 0) {
            topText.setText(R.string.Attention);
        }
        // onPreExecute starts the scan animation, doInBackground builds one AppInfo per package,
        // and onPostExecute fills the lists and sets the adapter.
        loadTask = new AsyncTask<Void, Integer, List<AppInfo>>() {
            // App bytes of the package currently being read, written only on the worker thread.
            long storageBytes;

            private int progress = 0;

            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                packageManager = getPackageManager();
                List<PackageInfo> installedPackages = SoftwareManageActivity.this.packageManager.getInstalledPackages(0);
                // Progress is published as (done, total) pairs, but onProgressUpdate does nothing
                // with them.
                publishProgress(new Integer[]{Integer.valueOf(0), Integer.valueOf(installedPackages.size())});
                ArrayList arrayList = new ArrayList();
                for (final PackageInfo packageInfo : installedPackages) {
                    // A cancel from back or onDestroy ends the loop. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the partial list is never shown.
                    if (isCancelled()) {
                        break;
                    }
                    this.progress++;
                    publishProgress(new Integer[]{Integer.valueOf(this.progress), Integer.valueOf(installedPackages.size())});
                    final AppInfo appInfo = new AppInfo();
                    appInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                    final int flags = packageInfo.applicationInfo.flags;
                    appInfo.setUid(packageInfo.applicationInfo.uid);
                    // Packages with FLAG_SYSTEM set become non-user apps and end up in systemApps.
                    if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        appInfo.setUserApp(false);
                    } else {
                        appInfo.setUserApp(true);
                    }
                    // inRom is true unless the app is installed on external storage.
                    if ((ApplicationInfo.FLAG_EXTERNAL_STORAGE & flags) != 0) {
                        appInfo.setInRom(false);
                    } else {
                        appInfo.setInRom(true);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A package whose size can't be read counts 0, not the previous one's.
                        storageBytes = 0;
                        StorageStatsManager storageStatsManager = (StorageStatsManager) SoftwareManageActivity.this.getSystemService(Context.STORAGE_STATS_SERVICE);
                        try {
                            // Any failed lookup leaves storageBytes at 0. Only getAppBytes is kept
                            // as the size; the cache and data counts are read but not added.
                            ApplicationInfo applicationInfo = SoftwareManageActivity.this.getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
                            if (SoftwareManageActivity.this.isPackageInstalled(applicationInfo.packageName, SoftwareManageActivity.this.getPackageManager())) {
                                try {
                                    StorageStats queryStatsForUid = storageStatsManager.queryStatsForUid(applicationInfo.storageUuid, applicationInfo.uid);
                                    long cacheBytes = queryStatsForUid.getCacheBytes();
                                    long dataBytes = queryStatsForUid.getDataBytes();
                                    storageBytes = queryStatsForUid.getAppBytes();

                                } catch (Exception ignore) {

                                }
                            }
                        } catch (Exception ignore) {

                        }
                    }
                    // Size of the external volume in whole megabytes, printed only. For example,
                    // 15,000,000 blocks of 4096 bytes give 61,440,000,000 / 1,048,576 = 58,593
                    // after truncation.
                    StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    long megs = ((long) fs.getBlockSize()) * ((long) fs.getBlockCount()) / 1048576L;
                    System.out.println("Megs :" + megs);


                    appInfo.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                    final String packageName = packageInfo.packageName;
                    appInfo.setPackname(packageName);
                    appInfo.setVersion(packageInfo.versionName);

                    // Runs for each package and writes totalStorage from the worker thread;
                    // onPostExecute reads it on the main thread.
                    updateStorageTotal();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The two zero terms leave the stored size equal to the app bytes alone.
                        appInfo.setPkgSize(0L + 0L + storageBytes );
                    } else {
                        try {
                            sizeInfoMethod.invoke(getPackageManager(), packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                                    synchronized (appInfo) {
                                        appInfo.setPkgSize(stats.cacheSize + stats.codeSize + stats.dataSize);
                                    }
                                }
                            });
                        } catch (Exception ignore) {

                        }
                    }

                    // Leaves out the package whose name matches this class's Java package.
                    if (!appInfo.getPackname().equals("com.torteren.cleaner.speed.booster.junk.clean.master.forandroid")) {
                        arrayList.add(appInfo);
                    }
                }
                return arrayList;
            }

            @Override
            protected void onPostExecute(List<AppInfo> list) {
                super.onPostExecute(list);
                try {
                    setProgressVisible(false);
                    // Fresh lists and a zeroed total, so a repeated load replaces the previous
                    // results instead of appending to them.
                    userApps = new ArrayList<>();
                    systemApps = new ArrayList<>();
                    totalSize = 0;

                    for (AppInfo appInfo : list) {
                        if (appInfo.isUserApp()) {
                            // Only user apps count toward totalSize; system app sizes are never
                            // summed.
                            totalSize += appInfo.getPkgSize();
                            if (!appInfo.getPackname().equals("com.torteren.cleaner.speed.booster.junk.clean.master.forandroid")) {
                                userApps.add(appInfo);
                            }
                        } else if (!appInfo.getPackname().equals("com.torteren.cleaner.speed.booster.junk.clean.master.forandroid")) {
                            systemApps.add(appInfo);
                        }
                    }

                    // In the user app view, this swaps the scan visuals for the header with the
                    // count, the total size and the storage line.
                    if (filterMode == 0) {
                        iv_sftw_scan.setVisibility(View.GONE);
                        iv_sftwrRipl.setVisibility(View.GONE);
                        rl_header.setVisibility(View.GONE);
                        iv_sftwrMbl.setVisibility(View.GONE);
                        rl_hybernate.setVisibility(View.VISIBLE);
                        tvInstApps.setVisibility(View.VISIBLE);
                        tvInstApps.setText("Installed Apps: " + userApps.size());
                        textCounterSftwr.setVisibility(View.VISIBLE);
                        showTotalSize(totalSize);
                        tvUsedStorage.setVisibility(View.VISIBLE);

                        PrefsManager prefsManager = PrefsManager.getInstance(SoftwareManageActivity.this);

                        // Brings the native ad back only for non-premium users, and only when it
                        // has loaded but is currently hidden.
                        if (!prefsManager.getBoolean("is_premium")) {
                            if (adContainer.getVisibility() == View.GONE) {
                                if (adLoaded) {
                                    adContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // buildSizeSpan scales the text from the first space onward to 0.3 of the
                        // normal size, so the unit looks smaller than the number.
                        if (totalStorage > 0) {
                            tvUsedStorage.setText("Total Space: " + buildSizeSpan(StorageInfoUtils.formatSize(SoftwareManageActivity.this.totalStorage), ' ', 0.3f));
                        }
                        // Sorts largest first, using SizeComparator.
                        Collections.sort(userApps, new SizeComparator());
                        adapter = new AppListAdapter2(SoftwareManageActivity.this, userApps);
                        listview.setAdapter(adapter);
                    } else {
                        // The system app list is shown in package order, without sorting.
                        adapter = new AppListAdapter2(SoftwareManageActivity.this, systemApps);
                        listview.setAdapter(adapter);
                    }
                } catch (Exception ignore) {

                }
            }

            @Override
            protected void onProgressUpdate(final Integer... progressUpdates) {

            }

            @Override
            protected void onPreExecute() {
                try {
                    // X stays at 0. Y runs from 0 down to one height of the view itself over 1000
                    // ms, then back again without end, with linear speed.
                    scanAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                    scanAnimation.setDuration(1000);
                    scanAnimation.setRepeatCount(Animation.INFINITE);
                    scanAnimation.setRepeatMode(Animation.REVERSE);
                    scanAnimation.setInterpolator(new LinearInterpolator());
                    iv_sftw_scan.setAnimation(scanAnimation);

                    setProgressVisible(true);

                } catch (Exception ignore) {

                }
                super.onPreExecute();
            }
        };

        // THREAD_POOL_EXECUTOR runs the task at once instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Keeps only non-system packages, other than the one matching this class's Java package, in
     * installedPackages. It then has loadAppsSync query their sizes and always returns 0.
     */
    private int loadAppsBeforeO() {
        packageManager = getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List arrayList = new ArrayList();
        // A new list on each call, so the callback target in loadAppsSync is the package count of
        // this call.
        this.installedPackages = new ArrayList<>();
        for (PackageInfo packageInfo : installedPackages) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (!packageInfo.packageName.equals("com.torteren.cleaner.speed.booster.junk.clean.master.forandroid")) {
                    this.installedPackages.add(packageInfo);
                }
            }

        }

        loadAppsSync();

        return 0;
    }

    /**
     * Reads the GET_USAGE_STATS app-op for this app's uid. MODE_ALLOWED grants access, and
     * MODE_DEFAULT falls back to whether PACKAGE_USAGE_STATS is granted. Any other mode denies.
     * Below Lollipop it returns true without checking. The result is also stored in the
     * hasUsageAccess field.
     */
    private boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
            this.hasUsageAccess = false;
            if (mode == AppOpsManager.MODE_DEFAULT) {
                if (checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED) {
                    this.hasUsageAccess = true;
                }
            } else if (mode == AppOpsManager.MODE_ALLOWED) {
                this.hasUsageAccess = true;
            }
            return this.hasUsageAccess;
        }
        return true;
    }

    private void showInterstitialAd() {
        // The interstitial is shown only while AdConfig.enabled is set.
        if (AdConfig.enabled == true) {
            adLoader.show();
        }
    }

    /**
     * Computes the volume size as block count times block size. The block size is held as a long,
     * so the product is computed in long. For example, 15,000,000 blocks of 4096 bytes give
     * 61,440,000,000, which is beyond the range of int.
     */
    public void updateStorageTotal() {

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSizeLong = statFs.getBlockSize();
        totalStorage = statFs.getBlockCount() * blockSizeLong;

    }

    /**
     * Chooses the largest unit whose value is above 1 and formats it with one decimal. For
     * 1,572,864 bytes: KB is 1536, MB is 1.5 and GB is below 1, so the result is "1.5" with " MB".
     * Exactly 1024 bytes gives a KB value of 1.0, which is not above 1, so it shows "1024.0" with
     * " Bytes". The number and the suffix go to separate views.
     */
    public void showTotalSize(long totalSize) {

        String suffix = "";

        Log.e("tag", "formatFileSize: " + totalSize);
        double kiloByte = totalSize / 1024.0;
        double megaByte = kiloByte / 1024.0;
        double gigaByte = megaByte / 1024.0;
        double teraBytes = gigaByte / 1024.0;

        DecimalFormat dec = new DecimalFormat("0.0");
        String resultBuffer;

        if (teraBytes > 1) {
            resultBuffer = dec.format(teraBytes);
            suffix = " TB";
        } else if (gigaByte > 1) {
            resultBuffer = dec.format(gigaByte);
            suffix = " GB";
        } else if (megaByte > 1) {
            resultBuffer = dec.format(megaByte);
            suffix = " MB";
        } else if (kiloByte > 1) {
            resultBuffer = dec.format(kiloByte);
            suffix = " KB";
        } else {
            resultBuffer = dec.format((double) totalSize);
            suffix = " Bytes";
        }

        sizeSuffix = suffix;
        Log.e("tag", "formatFileSize: " + resultBuffer);
        textCounterSftwr.setText(resultBuffer);
        tv_suffix.setText(sizeSuffix);
    }


    /**
     * Tries three checks in turn. Above M, a true answer from Settings.canDrawOverlays returns
     * true. From M on, the system alert window app-op decides the answer unless checking it
     * throws. Otherwise, including below M, it adds and removes a 0×0 non-focusable, non-touchable
     * view and returns true only if neither call throws.
     */
    public boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                return true;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null) {
                try {
                    if (appOpsManager.checkOp("android:system_alert_window", Binder.getCallingUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                }
            }
        }
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return false;
            }
            View view = new View(context);
            // From O on, app overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
            // TYPE_SYSTEM_ALERT.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(0, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            view.setLayoutParams(layoutParams);
            windowManager.addView(view, layoutParams);
            windowManager.removeView(view);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Below O, starts the scan animation and then asks the hidden getPackageSizeInfo for the size
     * of each entry in installedPackages. This requires loadAppsBeforeO to have filled that list
     * and sizeInfoMethod to be set. Sizes arrive later through IPackageStatsObserver callbacks.
     * The callback that brings callbackCount up to the list size posts the screen update to the
     * main thread.
     */
    public void loadAppsSync() {
        if (filterMode == 0) {
            topText.setText("");
        } else if (filterMode != 0) {
            topText.setText(R.string.Attention);
        }

        try {
            scanAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            scanAnimation.setDuration(1000);
            scanAnimation.setRepeatCount(Animation.INFINITE);
            scanAnimation.setRepeatMode(Animation.REVERSE);
            scanAnimation.setInterpolator(new LinearInterpolator());
            iv_sftw_scan.setAnimation(scanAnimation);

            setProgressVisible(true);

        } catch (Exception ignore) {

        }


        packageManager = getPackageManager();
        // Collects the finished entries for the final UI step. The callbacks also lock on it.
        final List arrayList = new ArrayList();
        for (final PackageInfo packageInfo : installedPackages) {
            final AppInfo appInfo = new AppInfo();
            appInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(packageManager));
            final int flags = packageInfo.applicationInfo.flags;
            appInfo.setUid(packageInfo.applicationInfo.uid);
            if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                appInfo.setUserApp(false);
            } else {
                appInfo.setUserApp(true);
            }
            if ((ApplicationInfo.FLAG_EXTERNAL_STORAGE & flags) != 0) {
                appInfo.setInRom(false);
            } else {
                appInfo.setInRom(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageStatsManager storageStatsManager = (StorageStatsManager) SoftwareManageActivity.this.getSystemService(Context.STORAGE_STATS_SERVICE);
                try {
                    ApplicationInfo applicationInfo = SoftwareManageActivity.this.getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
                    if (SoftwareManageActivity.this.isPackageInstalled(applicationInfo.packageName, SoftwareManageActivity.this.getPackageManager())) {
                        try {
                            StorageStats queryStatsForUid = storageStatsManager.queryStatsForUid(applicationInfo.storageUuid, applicationInfo.uid);
                            long cacheBytes = queryStatsForUid.getCacheBytes();
                            long dataBytes = queryStatsForUid.getDataBytes();
                            appBytes = queryStatsForUid.getAppBytes();

                        } catch (Exception ignore) {

                        }
                    }
                } catch (Exception ignore) {

                }
            }

            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long megs = ((long) fs.getBlockSize()) * ((long) fs.getBlockCount()) / 1048576L;
            System.out.println("Megs :" + megs);

            appInfo.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
            final String packageName = packageInfo.packageName;
            appInfo.setPackname(packageName);
            appInfo.setVersion(packageInfo.versionName);
            updateStorageTotal();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appInfo.setPkgSize(0L + 0L + appBytes);
            } else {

                // Only user apps are queried. installedPackages holds only those, so one callback
                // is expected for each entry.
                if (appInfo.isUserApp()) {
                    try {
                        // getPackageSizeInfo is hidden, so we have to use reflection
                        this.sizeInfoMethod.invoke(getPackageManager(), packageName, new IPackageStatsObserver.Stub() {

                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                final boolean last;
                                // Callbacks can arrive together on binder threads, so the count,
                                // total and list change under one lock shared by all of them.
                                synchronized (arrayList) {
                                    // last is set inside the lock, so exactly one callback sees
                                    // the count reach the target. With 3 packages, the third
                                    // callback to arrive finds 3 == 3.
                                    last = ++callbackCount == installedPackages.size();
                                    Log.e("123321", "SizeList onGetStatsCompleted: " + callbackCount + installedPackages.size());
                                    totalSize += pStats.codeSize;
                                    // On this path only the code size is used, both as the app's
                                    // size and in totalSize.
                                    appInfo.setPkgSize(pStats.codeSize);
                                    if (!appInfo.getPackname().equals("com.torteren.cleaner.speed.booster.junk.clean.master.forandroid")) {
                                        arrayList.add(appInfo);
                                    }
                                }
                                // Only the final callback builds the screen. View changes must go
                                // through runOnUiThread because this code runs off the main
                                // thread.
                                if (last) {
                                    Log.e("123321", "sdgs onGetStatsCompleted: " + callbackCount);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                iv_sftw_scan.setVisibility(View.GONE);
                                                setProgressVisible(false);
                                                textCounterSftwr.setVisibility(View.VISIBLE);
                                                // Appends the collected apps to userApps in arrival
                                                // order, without sorting by size.
                                                for (AppInfo appInfo : (List<AppInfo>) arrayList) {
                                                    Log.e("hello", "SizeList onGetStatsCompleted: " + appInfo.getPkgSize());
                                                    if (!appInfo.getPackname().equals("com.torteren.cleaner.speed.booster.junk.clean.master.forandroid")) {
                                                        userApps.add(appInfo);
                                                    }
                                                }
                                                Log.e("DoBack0132", "Size onGetStatsCompleted: " + totalSize);
                                                if (filterMode == 0) {
                                                    iv_sftw_scan.setVisibility(View.GONE);
                                                    iv_sftwrRipl.setVisibility(View.GONE);
                                                    rl_header.setVisibility(View.GONE);
                                                    iv_sftwrMbl.setVisibility(View.GONE);
                                                    rl_hybernate.setVisibility(View.VISIBLE);
                                                    tvInstApps.setVisibility(View.VISIBLE);
                                                    tvInstApps.setText("Installed Apps: " + userApps.size());
                                                    tvUsedStorage.setVisibility(View.VISIBLE);

                                                    PrefsManager prefsManager = PrefsManager.getInstance(SoftwareManageActivity.this);

                                                    if (!prefsManager.getBoolean("is_premium")) {
                                                        if (adContainer.getVisibility() == View.GONE) {
                                                            if (adLoaded) {
                                                                adContainer.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    }
                                                    if (totalStorage > 0) {
                                                        tvUsedStorage.setText("Total Space: " + buildSizeSpan(StorageInfoUtils.formatSize(totalStorage), ' ', 0.3f));
                                                    }
                                                    adapter = new AppListAdapter2(SoftwareManageActivity.this, userApps);
                                                    listview.setAdapter(adapter);
                                                    showTotalSize(totalSize);
                                                } else {
                                                    // systemApps is never filled on this path, so this
                                                    // branch would show an empty list.
                                                    adapter = new AppListAdapter2(SoftwareManageActivity.this, systemApps);
                                                    listview.setAdapter(adapter);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            }
                        });
                    } catch (Exception e) {
                        // - IllegalAccessException
                        // - IllegalArgumentException
                        // - InvocationTargetException
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * text must contain delim, otherwise indexOf returns -1 and setSpan rejects the range. For example,
     * "12.5 GB" with ' ' scales " GB" to 0.3 of the text size.
     */
    private SpannableStringBuilder buildSizeSpan(String text, char delim, float proportion) {
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(proportion);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(relativeSizeSpan, text.indexOf(delim), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }


    /**
     * The interstitial's events are left empty; none of them changes this screen.
     */
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailedToLoad() {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles three request codes: 11 returns from the overlay permission screen, 2 from usage
        // access settings, and 1 from the uninstall screen. Any other code only reaches super.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // If the overlay is still not allowed, a centred toast is shown and the flow stops.
            // Otherwise FloatingButtonService starts before the usage access screen opens, and
            // onRestart stops that service later.
            if (!canDrawOverlays(this)) {
                Toast toast = Toast.makeText(getApplicationContext(), "Permission not allowed", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                try {
                    startService(new Intent(this, FloatingButtonService.class));
                    Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                    startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == 2) {


            // Loads only when access was granted; a refusal leaves the screen without a list.
            if (hasUsageAccess()) {


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    try {
                        // getPackageSizeInfo is hidden, so we have to use reflection
                        sizeInfoMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
                    } catch (NoSuchMethodException e) {
                        // - NoSuchMethodException: if our reflection fails
                        e.printStackTrace();
                    }
                    loadAppsBeforeO();
                } else {
                    loadAppsAsync();
                }
            }
        }
        // From here on, only uninstall results are handled.
        if (requestCode != 1) {
            return;
        }

        // On acceptance, removes the row and subtracts the stored size. For example, a totalSize
        // of 500,000,000 minus an uninstallSize of 120,000,000.0 gives 380,000,000, shown as
        // "362.4" MB. Below O, installedPackages is also emptied, and the total drops even when
        // uninstallPosition is out of range. On O and later, an out-of-range position changes
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                installedPackages.clear();

                totalSize -= (long) uninstallSize;
                showTotalSize(totalSize);
                callbackCount = 0;
                if (uninstallPosition < userApps.size()) {
                    // Removing the row shifts later rows up by one, so the adapter is told to
                    // redraw.
                    userApps.remove(uninstallPosition);
                    adapter.notifyDataSetChanged();
                    tvInstApps.setText("Installed Apps: " + userApps.size());
                }
            } else {
                if (uninstallPosition < userApps.size()) {
                    userApps.remove(uninstallPosition);
                    adapter.notifyDataSetChanged();
                    totalSize -= (long) uninstallSize;
                    showTotalSize(totalSize);
                    callbackCount = 0;
                    tvInstApps.setText("Installed Apps: " + userApps.size());
                }
            }

            Log.d("TAG", "onActivityResult: user accepted the (un)install");
        } else if (resultCode == Activity.RESULT_CANCELED) {

            Log.d("TAG", "onActivityResult: user canceled the (un)install");
        } else if (resultCode == Activity.RESULT_FIRST_USER) {
            Log.d("TAG", "onActivityResult: failed to (un)install");
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels a running O scan, shows the interstitial for non-premium users, and drops
        // pending handler posts, such as the delayed PermissionAnimationActivity launch, before
        // leaving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && loadTask != null) {
            loadTask.cancel(true);
        }
        if (PrefsManager.getInstance(this).getBoolean("is_premium") == false) {
            showInterstitialAd();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Disposing stops RxBus uninstall events from reaching the destroyed activity. onCreate
        // always sets this field.
        this.disposable.dispose();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Stops the floating button service started for the overlay step once the user comes back
        // to this screen.
        if (isServiceRunning(FloatingButtonService.class)) {
            stopService(new Intent(this, FloatingButtonService.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Orders apps by size, largest first, by comparing the second size to the first. With sizes 10
     * and 30, compare returns Long(30).compareTo(10), which is positive, so the 30-byte entry
     * sorts first.
     */
    private static class SizeComparator implements Comparator<AppInfo> {

        SizeComparator() {
            Collator.getInstance();
        }

        @Override
        public int compare(AppInfo first, AppInfo second) {
            return Long.valueOf(second.getPkgSize()).compareTo(Long.valueOf(first.getPkgSize()));
        }
    }
}
