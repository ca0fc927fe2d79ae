/*
 * Butter Knife view binding for MainFragment. The constructor looks up each view by id in the
 * inflated layout and writes it straight into the matching MainFragment field, so none of those
 * fields can be private. The permission handlers in this package later read these fields, such as
 * iv_ads_free, so binding has to happen before they run.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.circleprogress.ArcProgress;
import com.triggertrap.seekarc.SeekArc;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * findRequiredViewAsType throws IllegalStateException when an id is missing from source or the
   * view is not of the given class; the quoted field name is used only in that error message. If
   * the layout lacks any one of these ids, the whole binding fails.
   */
  public MainFragment_ViewBinding(MainFragment target, View source) {
    // SeekArc comes from an external library and ArcProgress from this app's widget package; both
    // are bound the same way as the plain Android views.
    target.arcStore = Utils.findRequiredViewAsType(source, R.id.arc_store, "field 'arcStore'", SeekArc.class);
    target.rl_junk_clean = Utils.findRequiredViewAsType(source, R.id.rl_junk_clean, "field 'rl_junk_clean'", RelativeLayout.class);
    target.rl_phone_boost = Utils.findRequiredViewAsType(source, R.id.rl_phone_boost, "field 'rl_phone_boost'", RelativeLayout.class);
    target.rl_cpu_cooler = Utils.findRequiredViewAsType(source, R.id.rl_cpu_cooler, "field 'rl_cpu_cooler'", RelativeLayout.class);
    target.rl_app_lock = Utils.findRequiredViewAsType(source, R.id.rl_app_lock, "field 'rl_app_lock'", RelativeLayout.class);
    target.rl_remove_manager = Utils.findRequiredViewAsType(source, R.id.rl_remove_manager, "field 'rl_remove_manager'", RelativeLayout.class);
    target.rl_battery_saver = Utils.findRequiredViewAsType(source, R.id.rl_battery_saver, "field 'rl_battery_saver'", RelativeLayout.class);
    target.rl_msngrVid = Utils.findRequiredViewAsType(source, R.id.rl_msngrVid, "field 'rl_msngrVid'", RelativeLayout.class);
    target.rl_msngrImg = Utils.findRequiredViewAsType(source, R.id.rl_msngrImg, "field 'rl_msngrImg'", RelativeLayout.class);
    target.rl_back_up = Utils.findRequiredViewAsType(source, R.id.rl_back_up, "field 'rl_back_up'", RelativeLayout.class);
    target.rl_whtsappVid = Utils.findRequiredViewAsType(source, R.id.rl_whtsappVid, "field 'rl_whtsappVid'", RelativeLayout.class);
    target.rl_whtsappImg = Utils.findRequiredViewAsType(source, R.id.rl_whtsappImg, "field 'rl_whtsappImg'", RelativeLayout.class);
    target.rl_opt_social = Utils.findRequiredViewAsType(source, R.id.rl_opt_social, "field 'rl_opt_social'", RelativeLayout.class);
    target.rl_clean_now = Utils.findRequiredViewAsType(source, R.id.rl_clean_now, "field 'rl_clean_now'", RelativeLayout.class);
    target.capacity = Utils.findRequiredViewAsType(source, R.id.capacity, "field 'capacity'", TextView.class);
    target.tv_storage_perc = Utils.findRequiredViewAsType(source, R.id.tv_storage_perc, "field 'tv_storage_perc'", TextView.class);
    // The permission handlers still check this field for null before stopping its animation, even
    // though binding requires the view to exist.
    target.iv_ads_free = Utils.findRequiredViewAsType(source, R.id.iv_ads_free, "field 'iv_ads_free'", ImageView.class);
    target.tv_ram_perc = Utils.findRequiredViewAsType(source, R.id.tv_ram_perc, "field 'tv_ram_perc'", TextView.class);
    target.tv_junk_found = Utils.findRequiredViewAsType(source, R.id.tv_junk_found, "field 'tv_junk_found'", TextView.class);
    target.pr_storage = Utils.findRequiredViewAsType(source, R.id.pr_storage, "field 'pr_storage'", ProgressBar.class);
    target.progress_ram = Utils.findRequiredViewAsType(source, R.id.progress_ram, "field 'progress_ram'", ProgressBar.class);
    target.lloptsocial = Utils.findRequiredViewAsType(source, R.id.lloptsocial, "field 'lloptsocial'", LinearLayout.class);
    target.arcProcess = Utils.findRequiredViewAsType(source, R.id.arc_process, "field 'arcProcess'", ArcProgress.class);
    target.tvHeading = Utils.findRequiredViewAsType(source, R.id.tv_heading_main, "field 'tvHeading'", TextView.class);
    target.iv_trash_icon = Utils.findRequiredViewAsType(source, R.id.iv_trash_icon, "field 'iv_trash_icon'", ImageView.class);
  }

  /**
   * Does nothing: the fields set in the constructor are never cleared, so the fragment keeps its
   * view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
