package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;

/**
 * Found by ButterKnife.bind(target, activity) through its name; binds the views of
 * activity_software_manage to the activity's fields. Every view is required.
 */
public class SoftwareManageActivity_ViewBinding implements Unbinder {
    private SoftwareManageActivity target;

    public SoftwareManageActivity_ViewBinding(SoftwareManageActivity softwareManageActivity, View view) {
        this.target = softwareManageActivity;
        softwareManageActivity.iv_back_btn = Utils.findRequiredViewAsType(view, R.id.iv_back_btn, "field 'iv_back_btn'", ImageView.class);
        softwareManageActivity.iv_back_btn_ = Utils.findRequiredViewAsType(view, R.id.iv_back_btn_, "field 'iv_back_btn_'", ImageView.class);
        softwareManageActivity.iv_sftwrMbl = Utils.findRequiredViewAsType(view, R.id.iv_sftwrMbl, "field 'iv_sftwrMbl'", ImageView.class);
        softwareManageActivity.iv_sftwrRipl = Utils.findRequiredViewAsType(view, R.id.iv_sftwrRipl, "field 'iv_sftwrRipl'", ImageView.class);
        softwareManageActivity.iv_sftw_scan = Utils.findRequiredViewAsType(view, R.id.iv_sftw_scan, "field 'iv_sftw_scan'", ImageView.class);
        softwareManageActivity.listview = Utils.findRequiredViewAsType(view, R.id.listview, "field 'listview'", ListView.class);
        softwareManageActivity.mProgressBar = Utils.findRequiredView(view, R.id.progressBar, "field 'mProgressBar'");
        softwareManageActivity.mProgressBarText = Utils.findRequiredViewAsType(view, R.id.progressBarText, "field 'mProgressBarText'", TextView.class);
        softwareManageActivity.rl_header = Utils.findRequiredViewAsType(view, R.id.rl_header, "field 'rl_header'", RelativeLayout.class);
        softwareManageActivity.rl_hybernate = Utils.findRequiredViewAsType(view, R.id.rl_hybernate, "field 'rl_hybernate'", RelativeLayout.class);
        softwareManageActivity.textCounterSftwr = Utils.findRequiredViewAsType(view, R.id.textCounterSftwr, "field 'textCounterSftwr'", TextView.class);
        softwareManageActivity.topText = Utils.findRequiredViewAsType(view, R.id.topText, "field 'topText'", TextView.class);
        softwareManageActivity.tvInstApps = Utils.findRequiredViewAsType(view, R.id.tvInstApps, "field 'tvInstApps'", TextView.class);
        softwareManageActivity.tvUsedStorage = Utils.findRequiredViewAsType(view, R.id.tvUsedStorage, "field 'tvUsedStorage'", TextView.class);
        softwareManageActivity.tv_suffix = Utils.findRequiredViewAsType(view, R.id.tv_suffix, "field 'tv_suffix'", TextView.class);
    }

    @Override
    public void unbind() {
        SoftwareManageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_back_btn = null;
        target.iv_back_btn_ = null;
        target.iv_sftwrMbl = null;
        target.iv_sftwrRipl = null;
        target.iv_sftw_scan = null;
        target.listview = null;
        target.mProgressBar = null;
        target.mProgressBarText = null;
        target.rl_header = null;
        target.rl_hybernate = null;
        target.textCounterSftwr = null;
        target.topText = null;
        target.tvInstApps = null;
        target.tvUsedStorage = null;
        target.tv_suffix = null;
    }
}
