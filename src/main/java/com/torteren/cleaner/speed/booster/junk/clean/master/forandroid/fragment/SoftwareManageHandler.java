/*
 * Permission callback for the software manager entry. With usage-stats access it stops the
 * fragment's timers and the iv_ads_free animation, then opens SoftwareManageActivity. Without that
 * access it sends the user to the system Usage Access settings and shows
 * PermissionAnimationActivity over them half a second later.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.PermissionAnimationActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.SoftwareManageActivity;

class SoftwareManageHandler extends PermissionHandler {
  final MainFragment fragment;

  SoftwareManageHandler(MainFragment fr) {
    this.fragment = fr;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onGranted() {
    // Access is checked again on each grant, so a user who comes back without granting it is sent
    // to the settings screen again.
    if (fragment.hasUsageStatsPermission()) {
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
      Intent intent = new Intent(fragment.getContext(), SoftwareManageActivity.class);
      fragment.startActivity(intent);
    } else {
      try {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // This uses request code 2, the same as BatterySavingHandler, so the result alone does not
        // tell which handler asked for it.
        fragment.startActivityForResult(intent, 2);

        // The 500 ms delay lets the settings screen open first. If no such screen exists, the
        // exception skips this post and nothing opens.
        fragment.handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent(fragment.activity, PermissionAnimationActivity.class);
            fragment.startActivity(intent);
          }
        }, 500);
      } catch (ActivityNotFoundException anf) {
        anf.printStackTrace();
      }
    }
  }
}
