/*
 * Permission callback that, once permission is granted, stops the fragment's RAM and storage
 * timers and the iv_ads_free animation, then opens MemoryCleanActivity. It has no rapid-click
 * check.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.content.Intent;
import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MemoryCleanActivity;

class MemoryCleanHandler extends PermissionHandler {
  final MainFragment fragment;

  MemoryCleanHandler(MainFragment fr) {
    this.fragment = fr;
  }

  @Override
  public void onGranted() {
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

    // The animation is cleared only while the view is visible; a hidden or null view is left
    // alone.
    if (fragment.iv_ads_free != null && fragment.iv_ads_free.getVisibility() == View.VISIBLE) {
      fragment.iv_ads_free.clearAnimation();
      fragment.iv_ads_free.setAnimation(null);
    }

    Intent intent = new Intent(fragment.getContext(), MemoryCleanActivity.class);
    fragment.startActivity(intent);
  }
}
