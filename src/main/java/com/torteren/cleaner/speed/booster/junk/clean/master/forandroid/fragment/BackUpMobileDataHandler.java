/*
 * Permission callback that runs only when the fragment's isNotRapidClick check passes. Once
 * permission is granted, it stops the fragment's RAM and storage timers, stops the animation on
 * iv_ads_free and opens BackUpMobileDataActivity.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.content.Intent;
import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.BackUpMobileDataActivity;

class BackUpMobileDataHandler extends PermissionHandler {
  final MainFragment fragment;

  BackUpMobileDataHandler(MainFragment fr) {
    this.fragment = fr;
  }

  @Override
  public void onGranted() {
    if (fragment.isNotRapidClick()) {
      // Each timer is cancelled, purged and set to null, so a repeat grant skips it.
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

      Intent intent = new Intent(fragment.getContext(), BackUpMobileDataActivity.class);
      fragment.startActivity(intent);
    }
  }
}
