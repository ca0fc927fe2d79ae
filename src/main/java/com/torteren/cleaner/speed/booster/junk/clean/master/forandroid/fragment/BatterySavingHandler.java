/*
 * Permission callback for the battery saver entry. With usage-stats access it stops the fragment's
 * timers and the iv_ads_free animation, then opens BatterySavingActivity. Without that access it
 * opens the system Usage Access settings and, half a second later, shows
 * PermissionAnimationActivity over them.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.BatterySavingActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.PermissionAnimationActivity;

class BatterySavingHandler extends PermissionHandler {
  final MainFragment fragment;

  BatterySavingHandler(MainFragment fr) {
    this.fragment = fr;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onGranted() {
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
      Intent intent = new Intent(fragment.getContext(), BatterySavingActivity.class);
      fragment.startActivity(intent);
    } else {
      try {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // Request code 2 marks this return in the fragment's onActivityResult. The timers keep
        // running on this path.
        fragment.startActivityForResult(intent, 2);

        // The 500 ms delay lets the settings screen start first. The post sits inside the try, so
        // it is skipped if no settings activity exists.
        fragment.handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent(fragment.activity, PermissionAnimationActivity.class);
            fragment.startActivity(intent);
          }
        }, 500);
      } catch (ActivityNotFoundException anf) {
        // On a device without a Usage Access screen the code ends here with only a stack trace,
        // and no screen opens.
        anf.printStackTrace();
      }
    }
  }
}
