/*
 * Permission callback that, once permission is granted, stops the fragment's RAM and storage
 * timers and the iv_ads_free animation, then opens CPUCoolerActivity. Unlike some of the other
 * handlers, it has no rapid-click or usage-access check.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.content.Intent;
import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.CPUCoolerActivity;

class CpuCoolerHandler extends PermissionHandler {
  final MainFragment fragment;

  CpuCoolerHandler(MainFragment fr) {
    this.fragment = fr;
  }

  @Override
  public void onGranted() {
    // purge after cancel removes the cancelled tasks from the Timer's queue, and setting the field
    // to null lets a repeat grant skip this block.
    if (fragment.ramTimer != null) {
      fragment.ramTimer.cancel();
      fragment.ramTimer.purge();
      fragment.ramTimer = null;
    }
    if (fragment.storageTimer != null) {
      fragment.storageTimer.cancel();
      fragment.storageTimer.purge();
      fragment.storageTimer = null;
    }

    if (fragment.iv_ads_free != null && fragment.iv_ads_free.getVisibility() == View.VISIBLE) {
      fragment.iv_ads_free.clearAnimation();
      fragment.iv_ads_free.setAnimation(null);
    }
    Intent intent = new Intent(fragment.getContext(), CPUCoolerActivity.class);
    fragment.startActivity(intent);
  }
}
