/*
 * Permission callback that runs only if the fragment's isNotRapidClick check passes. Once
 * permission is granted, it stops the RAM and storage timers and the iv_ads_free animation, then
 * opens OptimizeSocial.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.content.Intent;
import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.OptimizeSocial;

class OptimizeSocialHandler extends PermissionHandler {
  final MainFragment fragment;

  OptimizeSocialHandler(MainFragment fr) {
    this.fragment = fr;
  }

  @Override
  public void onGranted() {
    // If the check fails, the grant is dropped: the timers keep running and no screen opens.
    if (fragment.isNotRapidClick()) {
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
      Intent intent = new Intent(fragment.getContext(), OptimizeSocial.class);
      fragment.startActivity(intent);
    }
  }
}
