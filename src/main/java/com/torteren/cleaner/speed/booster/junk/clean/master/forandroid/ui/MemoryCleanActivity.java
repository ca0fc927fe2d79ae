/*
 * Runs a RAM boost screen: once storage permission is granted, it either binds CoreService to scan
 * and list running items, or plays the "already optimised" animation when the last boost was under
 * a minute ago. Data flows from the service's scan callbacks into onFinished, which keeps the
 * listed items, reads total RAM from /proc/meminfo and used RAM from ActivityManager, and fills
 * the usage views. onClickClear then kills the checked items, measures used RAM again and shows
 * how many percentage points dropped. That figure depends on ramPercent and totalMemKb, which
 * readTotalRam and updateUsedRam must have set first. Ads load only while the "is_premium"
 * preference is false.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

import androidx.appcompat.app.AppCompatActivity;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.matteobattilana.weather.WeatherView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.john.waveview.WaveView;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.MemoryCleanAdapter;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.junk.JunkItem;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CoreService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.CheckView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RatingDialog;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageInfoUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdConfig;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdFormat;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdType;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.CounterView;
import com.scroll.footer.library.enums.ScrollViewType;
import com.scroll.footer.library.listeners.FooterScrollListener;
import com.skyfishjy.library.RippleBackground;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives scan events from CoreService through ProgressListener and interstitial events through
 * AdEventListener; the three AdEventListener callbacks are left empty here.
 */
public class MemoryCleanActivity extends AppCompatActivity implements CoreService.ProgressListener
, AdLoader.AdEventListener
{

    WaveView mwaveView;
    /**
     * Byte total of the items shown in the list: summed in onFinished, then reduced by the sizes
     * killed in onClickClear.
     */
    public long totalJunkSize;

    @BindView(R.id.tv_ram_used)
    TextView tv_ram_used;

    TextView ram_used;

    @BindView(R.id.check_tick)
    CheckView check_tick;

    @BindView(R.id.ripple)
    RippleBackground rippleBackground;

    @BindView(R.id.tv_total_ram)
    TextView tv_total_ram;

    @BindView(R.id.rl_ram_usage)
    RelativeLayout rl_ram_usage;

    @BindView(R.id.progress_bar_1)
    RingProgressBar progress_bar_1;

    @BindView(R.id.circular_progress)
    CircularProgressIndicator circular_progress;

    @BindView(R.id.tv_new_progress)
    TextView tv_new_progress;

    /**
     * totalRamText is written by readTotalRam, for example "5.59 GB". usedRamText is overwritten
     * by both updateUsedRam (number only) and updateOptimisedPercent (number plus unit), so its
     * meaning depends on which ran last.
     */
    String totalRamText = "", usedRamText = "";
    /**
     * Total RAM in kB from the first line of /proc/meminfo; stays 0 until readTotalRam succeeds,
     * and both percent calculations divide by it.
     */
    double totalMemKb = 0;
    /**
     * Unit paired with usedRamText by updateUsedRam, with a leading space such as " GB".
     */
    String usedRamSuffix = "";
    /**
     * Mirrors the "rate_us_dilog" preference; reloaded in onCreate and onResume, and read by
     * showRatingIfNeeded.
     */
    boolean rateUsShown = false;
    @BindView(R.id.tv_junk_cleaned)
    TextView tv_junk_cleaned;

    @BindView(R.id.tv_junk_Cleaned)
    TextView tv_junk_Cleaned;

    @BindView(R.id.header)
    RelativeLayout header;

    @BindView(R.id.rl_ripple)
    RelativeLayout rl_ripple;

    @BindView(R.id.sufix)
    TextView sufix;

    @BindView(R.id.textCounter)
    CounterView textCounter;

    @BindView(R.id.iv_rocket_anim_sec)
    ImageView iv_rocket_anim_sec;

    @BindView(R.id.listView)
    ListView mListView;
    /**
     * Created only on the permission-granted path when at least a minute has passed since the last
     * boost; onFinished and onClickClear assume it exists.
     */
    MemoryCleanAdapter junkAdapter;
    /**
     * Backing list shared with junkAdapter, so changes here must be followed by
     * notifyDataSetChanged to redraw the list.
     */
    List<JunkItem> junkItems = new ArrayList<>();


    @BindView(R.id.ad_frame)
    RelativeLayout rl_adviews;

    @BindView(R.id.tv_used_ram_size)
    TextView tv_used_ram_size;

    @BindView(R.id.pb_waiting)
    ProgressBar pb_waiting;

    @BindView(R.id.progressBarText)
    TextView mProgressBarText;

    @BindView(R.id.clearButton)
    Button clearButton;

    @BindView(R.id.progressBar)
    View mProgressBar;

    @BindView(R.id.bottom_lin)
    LinearLayout bottom_lin;

    @BindView(R.id.rl_white_boost_anim)
    RelativeLayout rl_white_boost_anim;

    @BindView(R.id.tv_total_ram_size)
    TextView tv_total_ram_size;

    @BindView(R.id.iv_rocket_anim)
    ImageView iv_rocket_anim;

    @BindView(R.id.rl_rocket_anim)
    LinearLayout rl_rocket_anim;

    @BindView(R.id.iv_back_btn)
    ImageView iv_back_btn;

    @BindView(R.id.iv_back_btn_)
    ImageView iv_back_btn_;

    @BindView(R.id.iv_back_btn_cleaned)
    ImageView iv_back_btn_cleaned;

    @BindView(R.id.rl_booost)
    RelativeLayout rl_booost;

    @BindView(R.id.rl_oval_shape)
    RelativeLayout rl_oval_shape;

    @BindView(R.id.rl_totalRAM)
    RelativeLayout rl_totalRAM;

    @BindView(R.id.tv_used_size_suffix)
    TextView tv_used_size_suffix;

    @BindView(R.id.tv_used_ram)
    TextView tv_used_ram;


    /**
     * Percentage points of RAM freed by the last clear, with a floor of 1; shown in
     * tv_junk_Cleaned.
     */
    double optimisedPercent;

    /**
     * Used RAM as a whole percent of total, taken before cleaning by updateUsedRam and used by
     * updateOptimisedPercent as the baseline.
     */
    long ramPercent = 0;

    /**
     * Set when CoreService connects; onClickClear calls killProcess on it, so clearing needs a
     * live connection.
     */
    private CoreService boundService;

    /**
     * Looked up in the granted path or in showCleanedState; onClickClear uses it without a lookup
     * of its own.
     */
    private WeatherView weatherView;

    /**
     * clearHandler runs the delayed clear step, and onBackPressed drops its pending callbacks.
     * resultHandler is only created.
     */
    Handler clearHandler, resultHandler;
    /**
     * Runs the 900 ms delay after the rocket animation in onClickClear; onBackPressed cancels it
     * when the "clearTimer" preference is set.
     */
    Timer cleanTimer;
    private Context appContext;
    /**
     * Interstitial loader built in onCreate; showInterstitialAd shows it, and onDestroy cancels,
     * destroys and releases it.
     */
    private AdLoader adManager;
    AdRequest adRequest;
    RatingDialog ratingDialog;
    FrameLayout bannerContainer;
    FrameLayout nativeAdContainer;
    /**
     * Time of the last boost in ms from the "phoneBoostedTime" preference, with 0 when absent;
     * compared against now in onGranted.
     */
    long phoneBoostedTime;
    private long currentTime, elapsedTime;

    /**
     * On hide, the fade-out is started before the view is set GONE, so the view disappears at once
     * rather than after the fade.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(appContext, android.R.anim.fade_out));
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Copies of the "phoneBoosted" and "clearTimer" preferences, read in onBackPressed to decide
     * whether to unbind and cancel the timer.
     */
    boolean phoneBoosted, clearTimerSet;

    /**
     * Scales the text from the first delim to the end by proportion, and leaves the part before it
     * at normal size. For "5.59 GB" with ' ' and 0.3, " GB" is drawn at 30% size. The text must
     * contain delim, because indexOf returns -1 otherwise and the span start must not be negative.
     */
    private SpannableStringBuilder buildSizedText(String text, char delim, float proportion) {
        RelativeSizeSpan span = new RelativeSizeSpan(proportion);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.setSpan(span, text.indexOf(delim), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }


    /**
     * Matches by fully qualified class name against every entry that
     * ActivityManager.getRunningServices reports, returning on the first match.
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
     * Builds and shows the rating dialog. Rating events are only logged, and the visible button
     * text follows the selected star count.
     */
    private void showRatingDialog() {
        RatingDialog.Builder builder = new RatingDialog.Builder(this, this);
        builder.setIcon(getResources().getDrawable(R.drawable.app_icon));
        // Threshold 4 is what the builder uses to decide thresholdCleared for the rating
        // callbacks.
        builder.setThreshold(4);
        builder.setTitle("How was your experience with us?");
        builder.setTitleTextColor(R.color.gray);
        builder.setPositiveButtonText("Not Now");
        builder.setNegativeButtonText("Never");
        builder.setPositiveButtonTextColor(R.color.white);
        builder.setNegativeButtonTextColor(R.color.gray);
        builder.setRatingBarColor(R.color.dark_blue);
        builder.setPlayStoreUrl("https://play.google.com/store/apps/details?id=com.torteren.cleaner.speed.booster.junk.clean.master.forandroid");
        builder.setOnRatingSelectedListener(new RatingDialog.Builder.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                Log.d("rating", "clear");
            }
        });

        builder.setOnRatingFailedListener(new RatingDialog.Builder.OnRatingFailedListener() {
            @Override
            public void onRatingFailed(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                Log.d("rating", "fail");
            }
        });
        builder.setOnRatingChangedListener(new RatingDialog.Builder.OnRatingChangedListener() {
            @Override
            public void onRatingChanged(float rating, boolean thresholdCleared) {
                Log.d("rating", "select");
                // Button text by stars: 0 gives "Not Now", 0.5 through 3 gives "Feedback", and
                // anything above 3 gives "Rate Us".
                if (rating == 0)
                    ratingDialog.setButtonText("Not Now");
                else if (rating <= 3)

                    ratingDialog.setButtonText("Feedback");
                else
                    ratingDialog.setButtonText("Rate Us");
            }
        });
        builder.setOnSubmitListener(new RatingDialog.Builder.OnSubmitListener() {
            @Override
            public void onSubmit(String feedback) {
                Log.d("rating", "submit");
            }
        });
        ratingDialog = builder.build();
        ratingDialog.show();
        if (ratingDialog != null) {
            // The close button is wired only when the dialog exposes one; closing dismisses it
            // and, for non-premium users, shows the interstitial.
            if (ratingDialog.getCloseButton() != null)
                ratingDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ratingDialog != null) {
                            ratingDialog.dismiss();
                            if (!PrefsManager.getInstance(MemoryCleanActivity.this).getBoolean("is_premium")) {
                                showInterstitialAd();
                            }
                        }
                    }
                });
        }
    }

    /**
     * Connecting starts the scan right away, so onScanStarted, onScanProgress and onFinished
     * follow from startLoading. On disconnect, the listener is cleared before the reference is
     * dropped.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boundService = ((CoreService.LocalBinder) service).getService();
            boundService.setListener(MemoryCleanActivity.this);
            boundService.startLoading();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundService.setListener(null);
            boundService = null;
        }
    };

    /**
     * The wave level is a fixed 20 whatever totalJunkSize is, and the suffix view always reads
     * "%".
     */
    private void updateWaveProgress() {
        mwaveView.setProgress(20);

        StorageInfoUtils.splitSizeWithUnit(totalJunkSize);

        sufix.setText("%");
    }

    /**
     * Does nothing while AdConfig.enabled is false; callers check the premium flag themselves.
     */
    final void showInterstitialAd() {
        if (AdConfig.enabled) {
            adManager.show();
        }
    }

    /**
     * Turns a used-RAM byte count into usedRamText and usedRamSuffix, writes "used / total" and
     * animates the counter from 0 to ramPercent. For example, 3,221,225,472 bytes gives gigabytes
     * 3.0, so the text is "3.00" with " GB".
     */
    public void updateUsedRam(long used) {

        // Units step by 1024, as in totalMemKb from /proc/meminfo.
        double bytes = used;
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);
        double gigabytes = (megabytes / 1024);
        double terabytes = (gigabytes / 1024);

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // Comparisons are strict, so exactly 1,073,741,824 bytes shows as "1024.00 MB", not "1.00
        // GB".
        if (terabytes > 1) {
            usedRamText = decimalFormat.format(terabytes);
            usedRamSuffix = " TB";
        } else if (gigabytes > 1) {
            usedRamText = decimalFormat.format(gigabytes);
            usedRamSuffix = " GB";
        } else if (megabytes > 1) {
            usedRamText = decimalFormat.format(megabytes);
            usedRamSuffix = " MB";
        } else if (kilobytes > 1) {
            usedRamText = decimalFormat.format(kilobytes);
            usedRamSuffix = " KB";
        } else {
            usedRamText = (used == 0) ? "0" : decimalFormat.format(bytes);
            usedRamSuffix = " Bytes";
        }
        // totalRamText must already be filled by readTotalRam, or the right side of the slash is
        // empty.
        tv_used_ram_size.setText(usedRamText + " / " + totalRamText);
        // The percent is truncated toward zero. For example, used 2,400,000,000 bytes gives
        // 2,343,750 kB, and with totalMemKb 5,859,375 that is 40.0, shown as 40. readTotalRam must
        // have run first: with totalMemKb at 0, the division yields Infinity or NaN.
        ramPercent = (long) (kilobytes / totalMemKb * 100);

        // The counter always restarts from 0, so each call animates the full range again.
        textCounter.setStartValue(0);
        textCounter.setEndValue(ramPercent);
        textCounter.start();
    }

    /**
     * Called once the service starts loading; it shows the header and progress overlay hidden
     * later by onFinished.
     */
    @Override
    public void onScanStarted(Context context) {

        rippleBackground.startRippleAnimation();
        header.setVisibility(View.VISIBLE);
        setProgressVisible(true);

    }

    /**
     * The ring and circular indicators take raw progress and max; only the text view gets a
     * percent.
     */
    @Override
    public void onScanProgress(Context context, int progress, int max) {

        StorageUtils.refreshStorage(appContext);
        StorageUtils.refreshMemory(appContext);

        progress_bar_1.setProgress(progress);
        progress_bar_1.setMax(max);

        // Integer math truncates, so progress 3 of max 8 gives 37, and max must be above zero for
        // the division to succeed.
        int percent = (progress * 100) / max;

        tv_new_progress.setText(percent + "%");

        circular_progress.setCurrentProgress(progress);
        circular_progress.setMaxProgress(max);

    }

    /**
     * Builds the visible list from the scan result and switches to either the boost view or the
     * cleaned view.
     */
    @Override
    public void onFinished(Context context, List<JunkItem> result) {
        junkItems.clear();
        totalJunkSize = 0L;
        // Items whose selected flag is true are left out of both the list and totalJunkSize.
        for (JunkItem item : result) {
            if (!item.selected) {
                junkItems.add(item);
                totalJunkSize += item.size;
            }
        }
        updateWaveProgress();
        junkAdapter.notifyDataSetChanged();
        setProgressVisible(false);
        // A non-empty list shows the RAM usage layout; an empty one goes straight to the optimised
        // animation.
        if (junkItems.size() > 0) {
            header.setVisibility(View.GONE);
            bottom_lin.setVisibility(View.VISIBLE);
            // readTotalRam must run before refreshUsedRam, because updateUsedRam divides by
            // totalMemKb and prints totalRamText.
            readTotalRam();
            refreshUsedRam();
            rl_booost.setVisibility(View.VISIBLE);
            rl_oval_shape.setVisibility(View.GONE);
            rl_totalRAM.setVisibility(View.VISIBLE);
            rippleBackground.setVisibility(View.GONE);
            rl_ram_usage.setVisibility(View.VISIBLE);
            tv_ram_used.setText(usedRamText);
            tv_used_size_suffix.setText(usedRamSuffix);
            tv_total_ram.setText(totalRamText);
            // The same total RAM text is shown with its unit, from the first space on, shrunk to
            // 30%.
            tv_junk_cleaned.setText(buildSizedText(totalRamText, ' ', 0.3F));
        } else {
            header.setVisibility(View.GONE);
            bottom_lin.setVisibility(View.GONE);
            showCleanedState();
        }
    }


    /**
     * Recomputes used RAM after a clear and sets optimisedPercent as the drop from ramPercent. It
     * also writes usedRamText with the unit attached, unlike updateUsedRam.
     */
    public void updateOptimisedPercent(long used) {

        double bytes = used;
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);
        double gigabytes = (megabytes / 1024);
        double terabytes = (gigabytes / 1024);

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        if (terabytes > 1) {
            usedRamText = decimalFormat.format(terabytes) + " TB";
        } else if (gigabytes > 1) {
            usedRamText = decimalFormat.format(gigabytes) + " GB";
        } else if (megabytes > 1) {
            usedRamText = decimalFormat.format(megabytes) + " MB";
        } else if (kilobytes > 1) {
            usedRamText = decimalFormat.format(kilobytes) + " KB";
        } else {
            usedRamText = (used == 0) ? "0 Bytes" : decimalFormat.format(bytes) + " Bytes";
        }

        // Truncated toward zero like ramPercent, so both sides of the subtraction are whole
        // percents of the same totalMemKb.
        long currentPercent = (long) (kilobytes / totalMemKb * 100);

        // percentage points freed since the last measurement
        optimisedPercent = (double) ramPercent - currentPercent;

        // A drop under 1 point, including a rise in usage, is reported as 1. For example,
        // ramPercent 40 and currentPercent 37 give 3, while 40 and 41 give -1, which becomes 1.
        if (optimisedPercent < 1) {
            optimisedPercent = 1;
        }
    }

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
     * super.onBackPressed runs first, and the cleanup below still executes afterwards in the same
     * call.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        phoneBoosted = PrefsManager.getInstance(this).getBoolean("phoneBoosted");
        clearTimerSet = PrefsManager.getInstance(this).getBoolean("clearTimer");

        // Unbinds only when the granted path set "phoneBoosted". showCleanedState sets it false,
        // so the cleaned path skips this.
        if (phoneBoosted) {
            if (boundService != null && isServiceRunning(CoreService.class)) {
                try {
                    unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // cleanTimer is created only inside onClickClear's delayed step, so it can still be null
        // here.
        if (clearTimerSet) {
            if (cleanTimer != null) {
                cleanTimer.cancel();
            }
        }
        if (clearHandler != null) {
            clearHandler.removeCallbacksAndMessages(null);
        }

        // When "notification_click" is set, back opens MainActivity and finishes instead of
        // showing the interstitial.
        if (PrefsManager.getInstance(this).getBoolean("notification_click")) {
            Intent mainIntent = new Intent(MemoryCleanActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        } else {
            if (!PrefsManager.getInstance(MemoryCleanActivity.this).getBoolean("is_premium")) {
                showInterstitialAd();
            }
        }
    }


    /**
     * Kills every listed item marked checked, then plays the rocket and result animations.
     * boundService must already be connected.
     */
    public void onClickClear() {

        // A new Handler on each call replaces the one that onBackPressed would clear.
        clearHandler = new Handler();
        pb_waiting.setVisibility(View.VISIBLE);
        clearButton.setText("");
        // After 1500 ms with the spinner showing, the checked items are killed and the result
        // animation runs.
        clearHandler.postDelayed(new Runnable() {
            public void run() {
                cleanTimer = new Timer();

                clearButton.setVisibility(View.GONE);

                int index = junkItems.size() - 1;

                long cleanup_Size = 0L;
                // Walks from the end so that removing an item does not shift the indexes still to
                // be visited.
                for (int i = index; i >= 0; i--) {
                    if (junkItems.get(i).checked) {
                        cleanup_Size += junkItems.get(i).size;
                        boundService.killProcess(junkItems.get(i).name);
                        junkItems.remove(junkItems.get(i));
                        junkAdapter.notifyDataSetChanged();
                    }
                }
                Bundle bundle = new Bundle();
                MyApp.getAnalytics().logEvent("memoryclean_activity_done", bundle);

                // totalJunkSize then holds only the sizes of the unchecked items still listed.
                totalJunkSize -= cleanup_Size;

                // Must come before the text below, since it sets optimisedPercent from a fresh
                // memory reading against ramPercent.
                refreshRemainingRam();

                // The wave is refreshed only while some listed size remains.
                if (totalJunkSize > 0)

                    updateWaveProgress();
                resultHandler = new Handler();


                pb_waiting.setVisibility(View.GONE);

                // Starts the rain effect on weatherView, which the granted path of onCreate must
                // have looked up.
                weatherView.setFadeOutPercent(1f);
                weatherView.setAngle(0);
                weatherView.setWeatherData(com.github.matteobattilana.weather.PrecipType.RAIN);

                rl_rocket_anim.setVisibility(View.VISIBLE);


                Animation animationRocket = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_animation);
                iv_rocket_anim.startAnimation(animationRocket);
                // optimisedPercent is truncated for display, so 3.0 reads "3 % of RAM optimised".
                tv_junk_Cleaned.setText(String.valueOf((long) optimisedPercent) + " % of RAM optimised");
                animationRocket.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Waits 900 ms after the rocket animation before the second stage.
                        cleanTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // TimerTask runs on the timer's own thread, so view changes are
                                // posted to the UI thread.
                                runOnUiThread(() -> {
                                    if (!PrefsManager.getInstance(MemoryCleanActivity.this).getBoolean("is_premium")) {
                                        if (rl_adviews.getVisibility() == View.GONE) {
                                            rl_adviews.setVisibility(View.VISIBLE);
                                        }
                                    }


                                    iv_rocket_anim.setVisibility(View.GONE);
                                    iv_rocket_anim.setAlpha(0);
                                    iv_rocket_anim_sec.setVisibility(View.VISIBLE);

                                    Animation animationTickup_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_down);
                                    iv_rocket_anim_sec.startAnimation(animationTickup_down);
                                    // CleanCountListener receives this activity to handle the end
                                    // of the bounce animation.
                                    animationTickup_down.setAnimationListener(new CleanCountListener(MemoryCleanActivity.this));
                                });
                                // The single task is done, so the timer's thread ends here.
                                cleanTimer.cancel();

                            }
                        }, 900);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }, 1500);
    }


    /**
     * All setup beyond binding the views, the interstitial loader and the analytics event waits
     * for the storage permission result.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_clean);
        ButterKnife.bind(this);
        appContext = MemoryCleanActivity.this;

        // boundService is always null in a fresh instance, so this block is skipped when the
        // activity is first created.
        if (boundService != null && isServiceRunning(CoreService.class)) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        AdView adView = findViewById(R.id.adView);

        bannerContainer = findViewById(R.id.banner_container);
        nativeAdContainer = findViewById(R.id.native_admob_container);

        // This loader serves the interstitial shown on back and on rating close; the native ads
        // below each use their own loader.
        adManager = new AdLoader(this, this, AdType.INTER_AM);
        Bundle bundle = new Bundle();
        MyApp.getAnalytics().logEvent("memoryclean_activity_click", bundle);

        rateUsShown = PrefsManager.getInstance(this).getBoolean("rate_us_dilog");

        // onGranted marks the phone as boosted and then picks the scan path or the cleaned path by
        // time since the last boost.
        PermissionHandler permissionHandler = new PermissionHandler() {
            @Override
            public void onGranted() {

                PrefsManager.getInstance(MemoryCleanActivity.this).putBoolean("phoneBoosted", true);

                phoneBoostedTime = PrefsManager.getInstance(MemoryCleanActivity.this).getLong("phoneBoostedTime", 0);
                currentTime = System.currentTimeMillis();
                elapsedTime = currentTime - phoneBoostedTime;

                // At least 60,000 ms (one minute) since the last boost means scan again. With no
                // stored time the value is 0, so elapsed is the full clock value and the scan
                // runs.
                if (elapsedTime >= 60000) {

                    if (!PrefsManager.getInstance(appContext).getBoolean("is_premium")) {
                        AdLoader adLoader = new AdLoader(appContext);
                        adLoader.loadNativeAd(nativeAdContainer, R.layout.ad_unified_small, AdFormat.NATIVE_AD_BANNER);
                        adLoader.setAdListener(new AdLoader.AdListener() {
                            @Override
                            public void onAdLoaded() {
                                nativeAdContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdFailed() {
                                nativeAdContainer.setVisibility(View.GONE);
                            }
                        });
                    }

                    if (!PrefsManager.getInstance(MemoryCleanActivity.this).getBoolean("is_premium")) {
                        AdLoader adLoader = new AdLoader(MemoryCleanActivity.this);
                        adLoader.loadNativeAd(bannerContainer, R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                        adLoader.setAdListener(new AdLoader.AdListener() {
                            @Override
                            public void onAdLoaded() {
                                rl_adviews.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdFailed() {

                            }
                        });
                    }

                    // The list, scroll footer, back buttons and service binding exist only on this
                    // path, and the scan callbacks rely on them.
                    junkAdapter = new MemoryCleanAdapter(appContext, junkItems);
                    mListView.setAdapter(junkAdapter);
                    final int footerHeight = appContext.getResources().getDimensionPixelSize(R.dimen.footer_height);

                    weatherView = findViewById(R.id.weather_view);
                    // The footer scroll listener moves bottom_lin, measured with the footer_height
                    // dimension, as the list scrolls.
                    mListView.setOnScrollListener(new FooterScrollListener(ScrollViewType.FOOTER, null, 0, bottom_lin, footerHeight));

                    iv_back_btn_cleaned.setOnClickListener(v -> onBackPressed());
                    iv_back_btn_.setOnClickListener(v -> onBackPressed());
                    iv_back_btn.setOnClickListener(v -> onBackPressed());


                    // Portrait is forced only below Android O.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    // BIND_AUTO_CREATE starts CoreService if needed, and the scan begins in
                    // onServiceConnected.
                    bindService(new Intent(appContext, CoreService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Recent boost: no scan or binding, only the optimised animation and the
                    // banner native ad.
                    showCleanedState();
                    adRequest = new AdRequest.Builder().build();

                    if (!PrefsManager.getInstance(MemoryCleanActivity.this).getBoolean("is_premium")) {
                        AdLoader adLoader = new AdLoader(MemoryCleanActivity.this);
                        adLoader.loadNativeAd(bannerContainer, R.layout.ad_unified_app, AdFormat.ADJUST_NATIVE_AM);
                        adLoader.setAdListener(new AdLoader.AdListener() {
                            @Override
                            public void onAdLoaded() {
                                rl_adviews.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdFailed() {

                            }

                        });
                    }
                }

            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // Denial closes the screen after the library's own denial handling.
                super.onDenied(context, deniedPermissions);
                finish();
            }
        };

        String[] storagePermission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Asks for read and write external storage; the handler above decides everything that
        // follows.
        Permissions.check(this, storagePermission, null, null, permissionHandler);

    }


    @Override
    public void onDestroy() {
        // The ad loader is torn down before super.onDestroy.
        if (adManager != null) {
            adManager.cancel();
            adManager.destroy();
            adManager.release();
        }
        super.onDestroy();
        // onBackPressed may already have unbound, and unbindService throws
        // IllegalArgumentException for a connection no longer registered, so the exception is
        // caught. boundService is not reset by unbinding, because onServiceDisconnected is not
        // called for an unbind made by the app itself.
        if (boundService != null && isServiceRunning(CoreService.class)) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The toolbar home button closes the screen without the back-press cleanup or ads.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the preference became true while a rating dialog exists, the dialog is dismissed when
        // the screen returns.
        rateUsShown = PrefsManager.getInstance(this).getBoolean("rate_us_dilog");
        if (rateUsShown) {
            if (ratingDialog != null) {
                ratingDialog.dismiss();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Plays the optimised animation without touching the service. It sets "clearTimer" and clears
     * "phoneBoosted", so a later back press cancels cleanTimer but does not unbind.
     */
    public void showCleanedState() {
        weatherView = findViewById(R.id.weather_view);
        final Timer timer = new Timer();

        PrefsManager.getInstance(this).putBoolean("clearTimer", true);
        rl_rocket_anim.setVisibility(View.VISIBLE);
        PrefsManager.getInstance(MemoryCleanActivity.this).putBoolean("phoneBoosted", false);
        iv_back_btn_cleaned.setOnClickListener(v -> onBackPressed());
        Animation animationRocket = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_animation);
        iv_rocket_anim.startAnimation(animationRocket);
        tv_junk_Cleaned.setText("Phone Optimised");
        tv_junk_cleaned.setVisibility(View.GONE);
        weatherView.setFadeOutPercent(1f);
        weatherView.setAngle(0);
        weatherView.setWeatherData(com.github.matteobattilana.weather.PrecipType.RAIN);
        // resetWeather is called here but not in onClickClear, so this path restarts the rain
        // effect.
        weatherView.resetWeather();

        animationRocket.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Same 900 ms pause as onClickClear, on a local timer that cancels itself after
                // its single run.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        runOnUiThread(() -> {
                            iv_rocket_anim.setVisibility(View.GONE);
                            iv_rocket_anim.setAlpha(0);
                            iv_rocket_anim_sec.setVisibility(View.VISIBLE);

                            Animation animationTickup_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_down);
                            iv_rocket_anim_sec.startAnimation(animationTickup_down);
                            // TickEndListener, unlike CleanCountListener in onClickClear, handles
                            // the end of the bounce on this path.
                            animationTickup_down.setAnimationListener(new TickEndListener(MemoryCleanActivity.this));
                        });
                        timer.cancel();

                    }
                }, 900);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Reads the first /proc/meminfo line, which reports total memory in kB, and sets totalMemKb
     * and totalRamText. If an IOException occurs, both keep their earlier values, initially 0 and
     * "".
     */
    public String readTotalRam() {

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            // Each digit run found overwrites value, so the last number on the line is kept.
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }

            reader.close();

            totalMemKb = Double.parseDouble(value);

            // totalMemKb is already in kB, so one division by 1024 gives MB and two give GB. For
            // example, 5,859,375 kB is about 5.588 GB, formatted "5.59 GB".
            double mb = (totalMemKb) / 1024.0;
            double gb = (totalMemKb) / (1024.0 * 1024.0);
            double tb = (totalMemKb) / (1024.0 * 1024.0 * 1024.0);

            // The "#.##" pattern drops trailing zeros, so exactly 4 GB prints as "4 GB", unlike
            // the "0.00" pattern used for used RAM.
            if (tb > 1) {
                totalRamText = decimalFormat.format(tb).concat(" TB");
            } else if (gb > 1) {
                totalRamText = decimalFormat.format(gb).concat(" GB");
            } else if (mb > 1) {
                totalRamText = decimalFormat.format(mb).concat(" MB");
            } else {
                totalRamText = decimalFormat.format(totalMemKb).concat(" KB");
            }
        } catch (IOException ex) {
            ex.printStackTrace();

        }

        // The field is returned even after a failed read, giving the previous text.
        return totalRamText;
    }

    /**
     * Used RAM in bytes is total minus available from ActivityManager.MemoryInfo; it becomes the
     * pre-clean baseline through updateUsedRam.
     */
    public void refreshUsedRam() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long usedMem = mi.totalMem - mi.availMem;

        updateUsedRam(usedMem);
    }

    /**
     * Takes the same reading as refreshUsedRam after cleaning, but passes it to
     * updateOptimisedPercent, so ramPercent stays at the pre-clean value.
     */
    public void refreshRemainingRam() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long usedMem = mi.totalMem - mi.availMem;

        updateOptimisedPercent(usedMem);
    }

    /**
     * Shows the rating dialog only while the stored "rate_us_dilog" flag, cached in rateUsShown,
     * is false.
     */
    public void showRatingIfNeeded() {
        if (!rateUsShown) {
            showRatingDialog();
        }
    }

}
