/*
 * Permission callback that, once permission is granted, stops the fragment's RAM and storage
 * timers and the iv_ads_free animation, then opens RubbishCleanActivity. It is the same screen
 * RubbishCleanCheckedHandler opens, but without that handler's rapid-click check.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.content.Intent;
import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.RubbishCleanActivity;

class RubbishCleanClickHandler extends PermissionHandler {
  final MainFragment fragment;

  RubbishCleanClickHandler(MainFragment fr) {
    this.fragment = fr;
  }

  @Override
  public void onGranted() {
    // The timers are cancelled, purged and set to null, so a second grant skips them.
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
