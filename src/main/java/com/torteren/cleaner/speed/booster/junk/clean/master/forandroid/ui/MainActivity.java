/*
 * Runs the app's main screen. onCreate resets some session flags in PrefsManager, builds a bottom
 * exit dialog with a rating bar and an optional native ad, schedules a one-time main interstitial,
 * starts billing, adds MainFragment to the container and posts an ongoing RAM notification. The
 * activity also registers with ProcessLifecycleOwner, so app-wide start and stop events record the
 * time spent in the background and may show a resume ad through the shared adLoader field. A back
 * press tears down adLoader and pending handler work, then shows the exit dialog, whose yes button
 * and back key finish the activity. Premium and ad-shown state live in PrefsManager flags that the
 * ad and billing callbacks read and write.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment.MainFragment;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver.BatteryReceiver;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver.ButtonReceiver;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver.FlashReceiver;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver.MainActivityReceiver;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver.MemoryCleanReceiver;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver.RubbishActivityReceiver;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StoragePathUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdConfig;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdFormat;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdType;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements BaseRatingBar.OnRatingChangeListener,
        BillingProcessor.IBillingHandler, LifecycleObserver, AdLoader.AdEventListener {
    /**
     * Loader used for the resume ad and, when the app-level ad could not be shown, for the
     * fallback interstitial. It is cancelled and destroyed on back press and in onDestroy.
     */
    private AdLoader adLoader;
    private Notification.Builder notificationBuilder;
    Dialog exitDialog;
    /**
     * Holds the formatted total RAM figure last written into the notification, or an empty string
     * when reading /proc/meminfo failed.
     */
    String memoryValue = "";
    FrameLayout container;
    TextView ratingMessage;
    ScaleRatingBar ratingBar;
    RelativeLayout ratingLayout, adLayout;
    BillingProcessor billingClient;
    TextView yesText, noText;

    Handler handler;
    MainFragment mainFragment;
    /**
     * When true, a back press finishes the activity straight away and the exit dialog is not
     * shown.
     */
    boolean exitAllowed = false;
    /**
     * Set once the exit dialog has been shown from onBackPressed. The dialog's back-key handler
     * finishes the activity only after this is set.
     */
    boolean dialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // These flags are cleared on every creation. "mainAd" is not cleared here, so a main ad
        // recorded as shown stays recorded across launches.
        PrefsManager.getInstance(MainActivity.this).putBoolean("agreed", false);
        PrefsManager.getInstance(MainActivity.this).putBoolean("is_ad_show_check", false);
        PrefsManager.getInstance(MainActivity.this).putBoolean("notification_click", false);
        // The exit dialog is built once here and reused for every back press. It sits at the
        // bottom of the screen on a transparent background with a 30% dim behind it.
        this.exitDialog = new Dialog(this, R.style.CustomDialog);
        this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.exitDialog.setCancelable(true);
        this.exitDialog.setContentView(R.layout.exit_dialog);
        exitDialog.getWindow().setGravity(Gravity.BOTTOM);
        exitDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        exitDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        exitDialog.getWindow().setDimAmount(0.3f);
        this.ratingBar = this.exitDialog.findViewById(R.id.dialog_rating_rating_bar_exit);
        this.ratingBar.setOnRatingChangeListener(this);
        this.ratingMessage = this.exitDialog.findViewById(R.id.tv_message_rating);
        this.ratingLayout = this.exitDialog.findViewById(R.id.rating_layout);
        this.adLayout = this.exitDialog.findViewById(R.id.ad_layout_dialog);
        FrameLayout bannerContainer = this.exitDialog.findViewById(R.id.banner_container);
        // Premium users get no exit-dialog ad. For other users the ad area is revealed only when
        // the native ad reports that it loaded.
        if (!PrefsManager.getInstance(this).getBoolean("is_premium")) {
            AdLoader exitAdLoader = new AdLoader(this);
            exitAdLoader.loadNativeAd(bannerContainer, R.layout.ad_unified_exit, AdFormat.EXIT_NATIVE_AM);
            exitAdLoader.setAdListener(new AdLoader.AdListener() {

                @Override
                public void onAdFailed() {
                    // The exit dialog works without its ad: only the ad space stays hidden.
                }

                @Override
                public void onAdLoaded() {
                    MainActivity.this.adLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        // A back key pressed while the exit dialog is open closes the dialog and the activity. The
        // observer is removed first so the process-wide lifecycle stops calling into a finishing
        // activity. Returning false for other keys keeps the dialog's default handling.
        exitDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null) {
                if (dialogShown) {
                    dialog.dismiss();
                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
                    finish();
                    return true;
                }
            }
            return false;
        });
        // This default loader has no listener. It is replaced in the delayed task below when the
        // app-level ad cannot be shown.
        adLoader = new AdLoader(this);
        Handler adHandler = new Handler();
        // After 800 ms, and only if no main ad has been recorded, the task tries the ad held by
        // MyApp. A successful show sets "mainAd" so later launches skip it.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PrefsManager.getInstance(MainActivity.this).getBoolean("mainAd")) {
                    AdLoader appAdLoader = MyApp.getAdManager();
                    if (appAdLoader != null) {
                        boolean adLoaded = appAdLoader.show();
                        MyApp.showAd();
                        if (adLoaded) {
                            PrefsManager.getInstance(MainActivity.this).putBoolean("mainAd", true);
                        } else {
                            // If the app-level ad did not show, an interstitial loader is created
                            // with this activity as listener. Its onAdLoaded then shows the ad and
                            // sets "mainAd".
                            MainActivity.this.adLoader = new AdLoader(MainActivity.this, MainActivity.this, AdType.INTER_AM);
                        }
                    }

                }
                // Clears anything else still queued on this one-shot handler once the task has
                // run.
                adHandler.removeCallbacksAndMessages(null);
            }
        }, 800);
        // The billing processor reports back through this activity's IBillingHandler methods. It
        // is released in onDestroy.
        this.billingClient = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
        this.billingClient.initialize();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.yesText = this.exitDialog.findViewById(R.id.yes_txt);
        this.noText = this.exitDialog.findViewById(R.id.no_txt);
        // Confirming exit removes the process lifecycle observer before finishing, as the back-key
        // path does.
        yesText.setOnClickListener(view -> {
                ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
                finish();
        });

        noText.setOnClickListener(view -> {
            exitDialog.dismiss();
        });

        StoragePathUtils.setStatusBarTint(this, R.color.blue_heading);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (mainFragment == null) {
            mainFragment = new MainFragment();
            transaction.add(R.id.container, mainFragment);
        } else {
            transaction.show(mainFragment);
        }

        transaction.commit();
        getTitle();
        // Posts the RAM notification each time the activity is created. The notification keeps the
        // same id, so it replaces the earlier one.
        updateRamNotification();
        // Registers with the process-wide lifecycle, not the activity's own. onAppBackgrounded and
        // onAppForegrounded therefore fire when the whole app leaves or returns to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onBillingError(int i, Throwable th) {
    }

    @Override
    public void onRatingChange(BaseRatingBar baseRatingBar, float rating, boolean fromUser) {
        // Three stars or fewer swaps the bar for a message and keeps the dialog open. For example,
        // a 3.0 rating takes this branch, while 3.5 opens the store.
        if (rating <= 3.0f) {
            this.ratingMessage.setVisibility(View.VISIBLE);
            this.ratingBar.setVisibility(View.INVISIBLE);
        } else {
            // Recording the rating hides the rating section the next time the exit dialog is
            // shown.
            PrefsManager.getInstance(this).putBoolean("exit_rating_done", true);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
            this.exitDialog.dismiss();
        }
    }

    @Override
    public void onProductPurchased(String s, TransactionDetails purchaseInfo) {
        // Any completed purchase marks the user premium, whatever the product id.
        PrefsManager.getInstance(this).putBoolean("is_premium", true);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Each owned id rewrites is_premium in turn. "subs_one_year" ends at true, and any other
        // id, including "free_trial_seven_days", ends at false. The value left after both loops is
        // therefore set by the last id seen, and an empty list leaves the flag as it was.
        for (String productId : this.billingClient.listOwnedProducts()) {
            if (productId.equals("free_trial_seven_days")) {
                PrefsManager.getInstance(this).putBoolean("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean("is_premium", false);
            }
            if (productId.equals("subs_one_year")) {
                PrefsManager.getInstance(this).putBoolean("is_premium", true);
                continue;
            }
            PrefsManager.getInstance(this).putBoolean("is_premium", false);
        }
        for (String productId : this.billingClient.listOwnedSubscriptions()) {
            if (productId.equals("free_trial_seven_days")) {
                PrefsManager.getInstance(this).putBoolean("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean("is_premium", false);
            }
            if (productId.equals("subs_one_year")) {
                PrefsManager.getInstance(this).putBoolean("is_premium", true);
                continue;
            }
            PrefsManager.getInstance(this).putBoolean("is_premium", false);
        }
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onAdLoaded() {
        // Called only by a loader created with this activity as its listener. The ad is shown at
        // most once, while "mainAd" is unset and AdConfig allows main ads.
        if (!PrefsManager.getInstance(this).getBoolean("mainAd") && AdConfig.showMainAd) {
            adLoader.show();
            PrefsManager.getInstance(MainActivity.this).putBoolean("mainAd", true);
        }
    }

    @Override
    public void onAdFailedToLoad() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // The billing processor gets the result first. Only results it does not handle reach the
        // default implementation.
        if (!this.billingClient.handleActivityResult(i, i2, intent)) {
            super.onActivityResult(i, i2, intent);
        }
    }

    /**
     * Runs when the whole app goes to the background. It stores the time for the resume-ad check
     * and resets the stored folder size to 0.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.d("MyApp", "App in background");
        PrefsManager.getInstance(MainActivity.this).putLong("Time", Calendar.getInstance().getTimeInMillis());
        PrefsManager.getInstance(this).putLong("totalSizeValFolder", 0);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Log.d("MyApp", "App in foreground");
        // The current time is passed as the fallback, so when no time has been stored the
        // difference is about zero and no ad is shown.
        long diff = Calendar.getInstance().getTimeInMillis() - PrefsManager.getInstance(this).getLong("Time", Calendar.getInstance().getTimeInMillis());
        this.handler = new Handler();
        // A resume ad needs at least 3 s in the background. For example, a 2 s absence gives 2000
        // < 3000 and no ad, while 5 s passes and the ad shows 1 s later if AdConfig allows it.
        if (diff >= 3000 && !PrefsManager.getInstance(MainActivity.this).getBoolean("is_ad_show_check")) {
            if (AdConfig.showResumeAd) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adLoader.show();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish() does not return early here, so the teardown below still runs. The dialog is
        // then skipped because exitAllowed is true.
        if (this.exitAllowed) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
            finish();
        }
        // Tearing down the loader and clearing the handler stops a pending resume ad from
        // appearing over or after the exit dialog.
        if(adLoader!=null){
            adLoader.cancel();
            adLoader.clear();
            adLoader.destroy();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.exitDialog != null && !this.exitAllowed) {
            this.exitDialog.show();
            dialogShown = true;
            // Once a high rating has been recorded, the rating section is hidden and only the ad
            // and the buttons remain.
            if (PrefsManager.getInstance(this).getBoolean("exit_rating_done")) {
                this.ratingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader may already have been torn down by a back press, and this runs the same
        // teardown again.
        if(adLoader!=null){
            adLoader.cancel();
            adLoader.clear();
            adLoader.destroy();
        }
        // The process-wide lifecycle outlives this activity, so the observer must be removed here
        // to stop callbacks into a destroyed instance.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        if (this.billingClient != null) {
            this.billingClient.release();
        }
        // Dismissing the dialog avoids leaking its window after the activity is gone.
        if (this.exitDialog != null) {
            this.exitDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a custom notification showing total RAM from /proc/meminfo and the used share from
     * ActivityManager. Its buttons send broadcasts to the app's receivers.
     */
    public void updateRamNotification() {
        String ramValue;
        String unit = "";
        // The flag is reset each time the notification is rebuilt.
        PrefsManager.getInstance(this).putBoolean("cross_click", false);
        DecimalFormat df = new DecimalFormat("#.##");
        MemoryInfo mi = new MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);


        long availablemb = mi.availMem / 1048576L;
        // percent is the free share, and percentageAvailable holds the used share. For example, 1
        // GB free of 4 GB gives 25, and the progress bar is then set to 75.
        double percent = ((double) mi.availMem / (double) mi.totalMem) * 100.0;
        double percentageAvailable = 100.0 - percent;

        RandomAccessFile reader = null;
        String load = null;
        try {
            // The first line of /proc/meminfo is the MemTotal entry, given in kB.
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher matcher = p.matcher(load);
            String value = "";
            // Keeps the last run of digits on the line, which is the kB count.
            while (matcher.find()) {
                value = matcher.group(1); // get the value
            }
            reader.close();
            // /proc/meminfo reports the total in kB
            double input = Double.parseDouble(value);
            double mb = (input / 1024);
            double gb = (input / (1024 * 1024));
            double tb = (input / (1024 * 1024 * 1024));

            // The largest unit whose value is above 1 is chosen. For example, 3,900,000 kB gives
            // gb ≈ 3.719, shown as "3.72" GB with the "#.##" pattern.
            if (tb > 1)
            {
                ramValue = df.format(tb);
                unit = "TB";
            }
            else if (gb > 1)
            {
                ramValue = df.format(gb);
                unit = "GB";
            }
            else if (mb > 1)
            {
                ramValue = df.format(mb);
                unit = "MB";
            }
            else
            {
                ramValue = df.format(input);
                unit = "KB";
            }

        } catch (IOException ex) {
            // On a read failure the notification shows an empty value with an empty unit.
            ramValue = "";
            ex.printStackTrace();
        }

        memoryValue = ramValue;
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.custom_push);

        view.setImageViewResource(R.id.iv_junk_cleaner, R.drawable.ic_boost);
        view.setImageViewResource(R.id.iv_icon, R.drawable.icon_main);
        view.setTextViewText(R.id.tv_ram_used, memoryValue);
        view.setTextViewText(R.id.tv_total_cal, unit);
        view.setProgressBar(R.id.progressBar, 100, (int)percentageAvailable, false);
        view.setImageViewResource(R.id.iv_battery_optimize, R.drawable.ic_battery);
        view.setImageViewResource(R.id.search_img4, R.drawable.ic_cross);

        Intent intent = new Intent(this, MainActivityReceiver.class);
        intent.putExtra("main_intent", "main_intent");
        // All of these PendingIntents use request code 0, but each targets a different receiver
        // class, so they stay distinct. FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.rl_icon, pendingIntent);

        Intent rubbishIntent = new Intent(this, RubbishActivityReceiver.class);
        rubbishIntent.putExtra("rubbish_intent", "rubbish_intent");
        PendingIntent rubbishPendingIntent = PendingIntent.getBroadcast(this, 0, rubbishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.rl_junk_clean, rubbishPendingIntent);

        Intent memoryIntent = new Intent(this, MemoryCleanReceiver.class);
        memoryIntent.putExtra("memory_intent", "memory_intent");
        PendingIntent memoryPendingIntent = PendingIntent.getBroadcast(this, 0, memoryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.rl_ram_clean, memoryPendingIntent);

        Intent batteryIntent = new Intent(this, BatteryReceiver.class);
        batteryIntent.putExtra("battery_intent", "battery_intent");
        PendingIntent batteryPendingIntent = PendingIntent.getBroadcast(this, 0, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.rl_battery_opt, batteryPendingIntent);

        Intent flashIntent = new Intent(this, FlashReceiver.class);
        flashIntent.putExtra("flash_intent", "flash_intent");
        PendingIntent flashPendingIntent = PendingIntent.getBroadcast(this, 0, flashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.rl_flashlight, flashPendingIntent);

        Intent crossIntent = new Intent(this, ButtonReceiver.class);
        crossIntent.putExtra("cross_intent", "cross_intent");
        PendingIntent crossPendingIntent = PendingIntent.getBroadcast(this, 0, crossIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.cross, crossPendingIntent);

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel must exist before a notification is posted on Android O and later. Creating
        // it again with the same id does not reset settings the user has changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "com.fastphonecleaner";
            NotificationChannel channel = new NotificationChannel(channelId,
                    "RAMClean",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotifyManager.createNotificationChannel(channel);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, "com.fastphonecleaner");
        } else {
            notificationBuilder = new Notification.Builder(this);
        }

        // The notification is ongoing and not auto-cancelled, so the user cannot swipe it away.
        // setOnlyAlertOnce stops later updates under the same id from alerting again.
        notificationBuilder.setSmallIcon(R.drawable.favicon)
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContent(view)
                .build();

        // Id 1 is fixed, so each call replaces the earlier RAM notification.
        mNotifyManager.notify(1, notificationBuilder.getNotification());
    }

}
