/*
 * Runs the main clean screen's two slider pages and animates its two gauges. Binding page 0 loads
 * a small native banner, compares now with the stored "junkClearedTime" to choose the junk or
 * clean look, and then calls startCleanAnimation. That method works out the used share from
 * StorageUtils and from the summed internal and external storage stats. It then starts two timers
 * that raise each gauge by one step every 20 ms until the gauge reaches its target. Each timer is
 * cancelled and set to null when its gauge finishes, and the next animation creates it again.
 * storageTimer is shared with RamProgressUpdater, which does the storage steps.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nabinbhandari.android.permissions.Permissions;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.SizeInfo;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageInfoUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdFormat;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.circleprogress.ArcProgress;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.triggertrap.seekarc.SeekArc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A two-page slider. Page 0 holds the gauges and the clean button, and page 1 holds a full native
 * ad. ramTimer animates processArc and ramProgress. storageTimer animates storageArc and
 * storageProgress.
 */
public class CleanSliderAdapter extends SliderViewAdapter<CleanSliderAdapter.CleanViewHolder> {

    /**
     * On both pages it is told true when an ad loads and false when an ad fails.
     */
    public interface CleanActionListener {
        public void setCleanEnabled(boolean enabled);
    }

    /**
     * The ad callbacks call this directly, so setListener has to run before any ad finishes
     * loading.
     */
    public CleanActionListener listener;
    Context context;
    Activity activity;
    /**
     * Holds the elapsedRealtime of the last accepted click. Starting at 0 lets the first click
     * through once the device has been up more than two seconds.
     */
    private long lastClickTime = 0;
    private long clearedTime = 0;
    private long currentTime = 0;
    private long timeSinceCleared = 0;
    /**
     * A cancelled Timer cannot schedule tasks again, so a finished gauge leaves this null and
     * startCleanAnimation builds a new one.
     */
    private Timer ramTimer = new Timer();
    /**
     * Package-private so RamProgressUpdater can cancel it and set it to null when the storage
     * gauge is done.
     */
    Timer storageTimer = new Timer();

    public CleanSliderAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }


    /**
     * Starts both gauges from zero. Each is driven by its own timer toward the used percentage it
     * computes.
     */
    private void startCleanAnimation(CleanViewHolder holder) {
        // A null timer means the previous animation ran to the end, so a fresh Timer is needed
        // before scheduling.
        if (this.ramTimer == null) {
            this.ramTimer = new Timer();
        }
        if (this.storageTimer == null) {
            this.storageTimer = new Timer();
        }


        long availableSize = StorageUtils.getAvailableSize(context);
        long totalSize = StorageUtils.getTotalSize(context);
        // Doubles are used so the division keeps its fraction. For example, 4000 total with 1000
        // available gives 3000 used, which is 75.0 percent.
        double usedMemory = totalSize - availableSize;
        double totalMemory = totalSize;
        Double.isNaN(usedMemory);
        Double.isNaN(totalMemory);
        final double percent = (usedMemory / totalMemory) * 100.0;
        // This is the label value, truncated. 75.9 shows as 75.
        final long percentValue = (long) percent;

        // Both bars are reset so the animation replays from empty on every bind of page 0.
        holder.ramProgress.setProgress(0);
        holder.processArc.setProgress(0);
        this.ramTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread, so each view change is posted to
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Once the timer has been cancelled and set to null, steps still
                            // queued do nothing.
                            if (ramTimer != null) {
                                if (holder.processArc == null) {
                                    return;
                                }
                                // The target has been reached, so the bar and label are set to the
                                // target and the timer is stopped.
                                if (holder.processArc.getProgress() >= ((int) percent)) {
                                    holder.ramProgress.setProgress((int) percent);
                                    holder.ramPercent.setText(String.valueOf(percentValue));
                                    if (ramTimer != null) {
                                        ramTimer.cancel();
                                        ramTimer.purge();
                                        ramTimer = null;
                                    }
                                } else {
                                    // Each tick adds one. With a 50 ms delay and a 20 ms period, a
                                    // 75 percent target takes about 75 ticks, roughly 1.5 s.
                                    holder.processArc.setProgress(holder.processArc.getProgress() + 1);
                                    holder.ramProgress.setProgress(holder.processArc.getProgress() + 1);
                                    holder.ramPercent.setText(String.valueOf(holder.processArc.getProgress()));

                                }
                            }



                        } catch ( Exception e) {
                            // The exception is caught inside the UI runnable, so a failed step is
                            // only logged and the main thread keeps running.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 50, 20);
        // External storage counts only when its stats are present. Otherwise the gauge reflects
        // internal storage alone.
        SizeInfo externalStats = StorageInfoUtils.getExternalStats();
        SizeInfo internalStats = StorageInfoUtils.getInternalStats(this.context);
        long storageUsed = internalStats.used;
        long storageTotal = internalStats.total;


        if (externalStats != null) {
            storageUsed += externalStats.used;
            storageTotal += externalStats.total;
        }

        // This is the used share, like the RAM gauge's. For example, 100 GB total with 30 GB used
        // gives 30.0.
        double used = storageUsed;
        double total = storageTotal;
        Double.isNaN(used);
        Double.isNaN(total);
        final double storageUsedPercent = (used / total) * 100.0;
        final long storageUsedPercentValue = (long) storageUsedPercent;
        holder.capacityText.setText("1 GB");
        holder.storageArc.setProgress(0);
        holder.storageProgress.setProgress(0);
        // Uses the same 50 ms delay and 20 ms period as the gauge above, and drives storageArc
        // toward storageUsedPercent.
        this.storageTimer.schedule(new RamProgressTask(this, holder, storageUsedPercent, (long) storageUsedPercent), 50, 20);
    }

    /**
     * This matches the two cases in onBindViewHolder. Any other position would fall through to
     * default and bind nothing.
     */
    @Override
    public int getCount() {
        return 2;
    }

    public void setListener(CleanActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final CleanViewHolder holder, int position) {
        switch (position) {
            case 0:
                holder.cleanLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);
                // A click first has to pass the two-second debounce. Then the storage permissions
                // are checked, and CleanPermissionListener opens the cleaning screen once they are
                // granted.
                holder.cleanButton.setOnClickListener(view -> {
                    if (isClickAllowed()) {
                        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                        Permissions.check(CleanSliderAdapter.this.context, permissions, null, null, new CleanPermissionListener(CleanSliderAdapter.this));
                    }
                });
                // A new loader is created on each bind. If the banner fails it is hidden entirely
                // (GONE) and cleaning is turned off through the listener.
                AdLoader adLoader = new AdLoader(this.context);
                adLoader.loadNativeAd(holder.bannerContainer, R.layout.ad_unified_small, AdFormat.NATIVE_AD_BANNER);
                adLoader.setAdListener(new AdLoader.AdListener() {
                    @Override
                    public void onAdFailed() {
                        holder.bannerContainer.setVisibility(View.GONE);
                        listener.setCleanEnabled(false);
                    }

                    @Override
                    public void onAdLoaded() {
                        holder.bannerContainer.setVisibility(View.VISIBLE);
                        listener.setCleanEnabled(true);
                    }
                });
                // timeSinceCleared is now minus the stored clear time. When nothing is stored the
                // default is 0, so the gap is huge and the junk look is shown.
                currentTime = System.currentTimeMillis();
                // The UTC formatter is used only for logging. Formatting the elapsed gap as a Date
                // gives a clock reading, so 90000 ms prints as 00:01:30.
                DateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentFormatted = formatter.format(new Date(currentTime));
                clearedTime = PrefsManager.getInstance(context).getLong("junkClearedTime", 0);
                timeSinceCleared = currentTime - clearedTime;

                String clearedformatted = formatter.format(new Date(clearedTime));
                String check = formatter.format(new Date(timeSinceCleared));



                Log.i("CTIME", "current: " + currentFormatted + " Cleared: " + clearedformatted + " Check: " + check);
                // At least 60000 ms (one minute) since the last clean selects the junk icon, the
                // wave colour and the "Junk files found" text. A shorter gap selects the green
                // icon and arc.
                if (timeSinceCleared >= 60000) {
                    holder.trashIcon.setBackground(context.getResources().getDrawable(R.drawable.baskit));

                    holder.storageArc.setProgressColor(context.getResources().getColor(R.color.new_wave));
                    holder.junkFoundText.setText("Junk files found");

                    Log.i("CTIME i", "current: " + currentFormatted + " Cleared: " + clearedformatted + " Check: " + check);
                } else {
                    holder.trashIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_del_green));

                    holder.storageArc.setProgressColor(context.getResources().getColor(R.color.green_arc));
                    Log.i("CTIME e", "current: " + currentFormatted + " Cleared: " + clearedformatted + " Check: " + check);
                }
                // The animation restarts each time page 0 is bound, not just the first time.
                startCleanAnimation(holder);
                return;
            // If the full ad on page 1 fails, its container turns INVISIBLE and keeps its space,
            // unlike the banner on page 0 which becomes GONE.
            case 1:
                holder.cleanLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);
                AdLoader adLoader2 = new AdLoader(this.context);
                adLoader2.loadNativeAd(holder.adContainer, R.layout.ad_unified_slider, AdFormat.MM_NATIVE_AM);
                adLoader2.setAdListener(new AdLoader.AdListener() {
                    @Override
                    public void onAdFailed() {
                        holder.adContainer.setVisibility(View.INVISIBLE);
                        listener.setCleanEnabled(false);
                    }

                    @Override
                    public void onAdLoaded() {
                        holder.adContainer.setVisibility(View.VISIBLE);
                        listener.setCleanEnabled(true);
                    }
                });
                return;
            default:
        }
    }

    @Override
    public CleanViewHolder onCreateViewHolder(ViewGroup parent) {
        // Both pages inflate the same layout. onBindViewHolder then chooses which section to show.
        return new CleanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clean_item, null));
    }

    /**
     * Holds the views for both pages. storageArc, storageProgress and storagePercent are
     * package-private so RamProgressUpdater can drive them.
     */
    class CleanViewHolder extends SliderViewAdapter.ViewHolder {
        private FrameLayout adContainer;
        private RelativeLayout adLayout;
        private RelativeLayout cleanButton;
        private FrameLayout bannerContainer;
        private RelativeLayout cleanLayout;
        SeekArc storageArc;
        private TextView capacityText;
        ProgressBar storageProgress;
        private ProgressBar ramProgress;
        TextView storagePercent;
        private TextView ramPercent;
        private ImageView trashIcon;
        private TextView junkFoundText;
        private ArcProgress processArc;

        public CleanViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.native_admob_container1);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.ad_relative);
            cleanButton = (RelativeLayout) itemView.findViewById(R.id.rl_clean_now);
            bannerContainer = (FrameLayout) itemView.findViewById(R.id.native_admob_container);
            cleanLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_clean);
            storageArc = (SeekArc) itemView.findViewById(R.id.arc_store);
            capacityText = (TextView) itemView.findViewById(R.id.capacity);
            storageProgress = (ProgressBar) itemView.findViewById(R.id.pr_storage);
            ramProgress = (ProgressBar) itemView.findViewById(R.id.progress_ram);
            processArc = itemView.findViewById(R.id.arc_process);
            storagePercent = (TextView) itemView.findViewById(R.id.tv_storage_perc);
            ramPercent = (TextView) itemView.findViewById(R.id.tv_ram_perc);
            trashIcon = itemView.findViewById(R.id.iv_trash_icon);
            junkFoundText = itemView.findViewById(R.id.tv_junk_found);
        }
    }

    /**
     * Debounces clicks over a 2000 ms window on the monotonic clock. With clicks at 10000 and
     * 11500 ms, the second is refused because 1500 < 2000. A refused click leaves lastClickTime
     * unchanged, so the window is measured from the last accepted click.
     */
    public boolean isClickAllowed() {
        long currentClickTime = SystemClock.elapsedRealtime();
        if (currentClickTime - lastClickTime < 2000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

}
