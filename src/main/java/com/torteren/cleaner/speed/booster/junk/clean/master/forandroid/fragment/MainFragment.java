package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.smarteist.autoimageslider.SliderView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.CleanSliderAdapter;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.AdsFreeTrialActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.HomeActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.circleprogress.ArcProgress;
import com.triggertrap.seekarc.SeekArc;

import java.util.Timer;

/**
 * The dashboard in MainActivity's container: the clean card (CleanSliderAdapter on the slider) and
 * the tiles, each opening its screen through its handler once storage access is granted.
 */
public class MainFragment extends Fragment implements CleanSliderAdapter.CleanActionListener {
  SeekArc arcStore;
  RelativeLayout rl_junk_clean, rl_phone_boost, rl_cpu_cooler, rl_app_lock, rl_remove_manager, rl_battery_saver,
      rl_msngrVid, rl_msngrImg, rl_back_up, rl_whtsappVid, rl_whtsappImg, rl_opt_social, rl_clean_now;
  TextView capacity, tv_storage_perc, tv_ram_perc, tv_junk_found, tvHeading;
  ImageView iv_ads_free, iv_trash_icon;
  ProgressBar pr_storage, progress_ram;
  LinearLayout lloptsocial;
  ArcProgress arcProcess;
  Timer ramTimer, storageTimer;
  Handler handler = new Handler();
  Activity activity;
  CleanSliderAdapter cleanSliderAdapter;
  boolean cardShown;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main, container, false);
    activity = getActivity();
    cleanSliderAdapter = new CleanSliderAdapter(activity, activity);
    cleanSliderAdapter.setListener(this);
    // The slider's first page holds the gauges that the binding looks up, so it is set up first.
    ((SliderView) view.findViewById(R.id.clean_slider)).setSliderAdapter(cleanSliderAdapter);
    ButterKnife.bind(this, view);
    openWhenGranted(rl_junk_clean, new RubbishCleanClickHandler(this));
    openWhenGranted(rl_phone_boost, new MemoryCleanHandler(this));
    openWhenGranted(rl_cpu_cooler, new CpuCoolerHandler(this));
    openWhenGranted(rl_battery_saver, new BatterySavingHandler(this));
    openWhenGranted(rl_remove_manager, new SoftwareManageHandler(this));
    openWhenGranted(rl_back_up, new BackUpMobileDataHandler(this));
    for (View social : new View[]{rl_opt_social, rl_whtsappImg, rl_whtsappVid, rl_msngrImg, rl_msngrVid}) {
      openWhenGranted(social, new OptimizeSocialHandler(this));
    }
    rl_app_lock.setOnClickListener(v -> startActivity(new Intent(activity, HomeActivity.class)));
    iv_ads_free.setOnClickListener(v -> {
      // AdsFreeTrialActivity reads this flag from the preferences; its cancel button resets it.
      PrefsManager.getInstance(activity).putBoolean("isFromMainAct", true);
      startActivity(new Intent(activity, AdsFreeTrialActivity.class));
    });
    return view;
  }

  /**
   * Back from another screen, the clean card is made and bound anew, so that it shows the state of
   * the last clean (junkClearedTime) as CleanSliderAdapter decides.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (cardShown) {
      cleanSliderAdapter.notifyDataSetChanged();
      ButterKnife.bind(this, getView());
    }
    cardShown = true;
    // Binding the card sets its own click listener on rl_clean_now, so the dashboard's comes after it.
    openWhenGranted(rl_clean_now, new RubbishCleanCheckedHandler(this));
  }

  private void openWhenGranted(View tile, PermissionHandler permissionHandler) {
    tile.setOnClickListener(v -> Permissions.check(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"}, null, null, permissionHandler));
  }

  /**
   * The clean card works with or without its ads, so nothing changes here.
   */
  @Override
  public void setCleanEnabled(boolean enabled) {
  }

  /**
   * Shares the clean card's 2 s debounce.
   */
  boolean isNotRapidClick() {
    return cleanSliderAdapter.isClickAllowed();
  }

  boolean hasUsageStatsPermission() {
    AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
    return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName())
        == AppOpsManager.MODE_ALLOWED;
  }
}
