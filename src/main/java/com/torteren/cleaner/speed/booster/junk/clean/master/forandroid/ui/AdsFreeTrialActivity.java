/*
 * Presents the seven-day trial offer through an anjlab BillingProcessor that onCreate creates and
 * initializes, with this activity receiving the library's callbacks. The trial button starts the
 * subscription flow. Its result returns through onActivityResult to the processor and, on success,
 * to onProductPurchased, which sets "is_premium", opens MainActivity and closes the screen. What
 * the cancel area does depends on the "isFromMainAct" preference, which is read once at creation.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;

public class AdsFreeTrialActivity extends Activity implements BillingProcessor.IBillingHandler {
    /**
     * Snapshot of the "isFromMainAct" preference taken once in onCreate, so later changes to the
     * preference do not affect a screen that is already open.
     */
    boolean isFromMainAct;
    TextView tvStartFreeTrial;
    BillingProcessor billingClient;
    RelativeLayout cancelLayout;


    @Override
    public void onBillingError(int i, Throwable th) {
    }

    @Override
    public void onProductPurchased(String str, TransactionDetails details) {
        // Unlike the other upgrade screens, success here starts no services; it only stores the
        // flag and opens MainActivity.
        PrefsManager.getInstance(this).putBoolean("is_premium", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Goes through owned products, then owned subscriptions, and overwrites "is_premium" for
        // each id; if neither list has entries, nothing is written.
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
        // Billing results are consumed by the processor; anything it does not recognise goes to
        // the superclass.
        if (!this.billingClient.handleActivityResult(i, i2, intent)) {
            super.onActivityResult(i, i2, intent);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ads_free_trial);
        this.tvStartFreeTrial = findViewById(R.id.tv_start_free_trial);
        ImageView ivCancel = findViewById(R.id.iv_cancel);
        this.cancelLayout = findViewById(R.id.rl_cancel);
        PrefsManager.getInstance(this).putBoolean("AdsFree", true);
        this.isFromMainAct = PrefsManager.getInstance(this).getBoolean("isFromMainAct");
        this.billingClient = new BillingProcessor(this, "LICENSE_KEY_PLACEHOLDER", this);
        this.billingClient.initialize();
        this.cancelLayout.setOnClickListener(view -> {
            // Opened from MainActivity: cancel clears "isFromMainAct" and "agreed" and closes,
            // which returns to whatever sits below on the stack.
            if (isFromMainAct) {
                PrefsManager.getInstance(AdsFreeTrialActivity.this).putBoolean("isFromMainAct", false);
                PrefsManager.getInstance(AdsFreeTrialActivity.this).putBoolean("agreed", false);
                finish();
            } else {
                // Otherwise FreeTrialActivity opens on top without finishing this screen, so
                // pressing back there returns here; "agreed" is reset in both branches.
                startActivity(new Intent(AdsFreeTrialActivity.this, FreeTrialActivity.class));
                PrefsManager.getInstance(AdsFreeTrialActivity.this).putBoolean("agreed", false);
            }
        });
        // Launches the trial subscription flow, whose outcome comes back through onActivityResult.
        this.tvStartFreeTrial.setOnClickListener(view -> billingClient.subscribe(this, "free_trial_seven_days"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingProcessor billingClient = this.billingClient;
        // Release happens only if onCreate got as far as assigning the processor.
        if (billingClient != null) {
            billingClient.release();
        }
    }
}
