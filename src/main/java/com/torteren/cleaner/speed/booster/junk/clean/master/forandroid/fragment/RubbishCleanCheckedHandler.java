/*
 * Permission callback that opens RubbishCleanActivity once permission is granted, but only if the
 * fragment's isNotRapidClick check passes. Before opening it, it stops the RAM and storage timers
 * and the iv_ads_free animation.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.content.Intent;
import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.RubbishCleanActivity;

class RubbishCleanCheckedHandler extends PermissionHandler {
  final MainFragment fragment;

  RubbishCleanCheckedHandler(MainFragment fr) {
    this.fragment = fr;
  }

  @Override
  public void onGranted() {
    // A failed check drops the grant entirely and leaves the timers running.
    // RubbishCleanClickHandler opens the same screen without this check.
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
      Intent intent = new Intent(fragment.getContext(), RubbishCleanActivity.class);
      fragment.startActivity(intent);
    }
  }
}
