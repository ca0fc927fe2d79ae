/*
 * Offers two subscription choices, "subs_one_year" and "free_trial_seven_days", through an anjlab
 * BillingProcessor that onCreate creates and initializes with this activity as the callback
 * handler. A chosen plan's purchase flow returns through onActivityResult to the processor. On
 * success, onProductPurchased sets "is_premium", starts MainActivity, CoreService and
 * CleanerService, and closes the screen. Cancel logs an analytics event and runs the same launch
 * sequence without setting the flag.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CleanerService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CoreService;

public class FreeTrialActivity extends Activity implements BillingProcessor.IBillingHandler {
    RelativeLayout oneMonthLayout;
    RelativeLayout sevenDayTrialLayout;
    BillingProcessor billingClient;
    RelativeLayout cancelLayout;

    @Override
    public void onBillingError(int i, Throwable th) {
    }

    @Override
    public void onProductPurchased(String str, TransactionDetails details) {
        // The flag is stored before MainActivity and the services are started, so it is already
        // set when they start.
        PrefsManager.getInstance(this).putBoolean("is_premium", true);
        startActivity(new Intent(this, MainActivity.class));
        startService(new Intent(this, CoreService.class));
        startService(new Intent(this, CleanerService.class));
        finish();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Scans owned products first and owned subscriptions second, writing "is_premium" for each
        // id; with no entries in either list the stored value is untouched.
        for (String purchaseEntity : this.billingClient.listOwnedProducts()) {
            if (purchaseEntity.equals("free_trial_seven_days")) {
                PrefsManager.getInstance(this).putBoolean("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean("is_premium", false);
            }
            if (purchaseEntity.equals("subs_one_year")) {
                PrefsManager.getInstance(this).putBoolean("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean("is_premium", false);
            }
        }
        for (String str : this.billingClient.listOwnedSubscriptions()) {
            if (str.equals("free_trial_seven_days")) {
                PrefsManager.getInstance(this).putBoolean("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean("is_premium", false);
            }
            if (str.equals("subs_one_year")) {
                PrefsManager.getInstance(this).putBoolean("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean("is_premium", false);
            }
        }
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Results the billing processor does not claim fall through to the superclass.
        if (!this.billingClient.handleActivityResult(i, i2, intent)) {
            super.onActivityResult(i, i2, intent);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_free_trial);
        ImageView ivCancel = findViewById(R.id.iv_cancel);
        this.cancelLayout = findViewById(R.id.rl_cancel);
        this.oneMonthLayout = findViewById(R.id.rl_one_month);
        this.sevenDayTrialLayout = findViewById(R.id.rl_seven_day_trial);
        // This processor is built with its own license key string, different from the one passed
        // on the other purchase screens.
        this.billingClient = new BillingProcessor(this, "SECOND_LICENSE_KEY_PLACEHOLDER", this);
        this.billingClient.initialize();
        // Cancel logs "after_inapp_purchase" and then runs the same launch steps as a successful
        // purchase, except setting "is_premium", so the user reaches MainActivity either way.
        this.cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.getAnalytics().logEvent("after_inapp_purchase", new Bundle());
                startActivity(new Intent(FreeTrialActivity.this, MainActivity.class));
                startService(new Intent(FreeTrialActivity.this, CoreService.class));
                startService(new Intent(FreeTrialActivity.this, CleanerService.class));
                FreeTrialActivity.this.finish();
            }
        });
        // Each plan row launches the subscription flow for its product id; a completed purchase
        // comes back through onActivityResult to onProductPurchased.
        this.oneMonthLayout.setOnClickListener(view -> billingClient.subscribe(this, "subs_one_year"));
        this.sevenDayTrialLayout.setOnClickListener(view -> billingClient.subscribe(this, "free_trial_seven_days"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingProcessor billingClient = this.billingClient;
        // The processor is released only if it was assigned in onCreate.
        if (billingClient != null) {
            billingClient.release();
        }
    }

    // Reports every key as unhandled; only the back key is passed on to the superclass.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onKeyDown(keyCode, keyEvent);
        }
        return false;
    }
}
