/*
 * Handles the storage permission result for CleanSliderAdapter's clean button and, once access is
 * granted, opens RubbishCleanActivity.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.content.Intent;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.RubbishCleanActivity;

class CleanPermissionListener extends PermissionHandler {
    final CleanSliderAdapter adapter;

    CleanPermissionListener(CleanSliderAdapter component) {
        this.adapter = component;
    }


    @Override
    public void onGranted() {
        // The adapter's stored context is used, so starting the activity follows that context's
        // rules.
        Intent intent = new Intent(this.adapter.context, RubbishCleanActivity.class);


        this.adapter.context.startActivity(intent);
    }
}
