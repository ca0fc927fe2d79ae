package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.b.a.a.a.c_2;
import c.b.a.a.a.h_2;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;

public class AdsFreeTrialActivity extends Activity implements c_2.c_3 {
    boolean isFromMainAct;
    TextView tvStartFreeTrial;
    c_2 billingClient;
    RelativeLayout cancelLayout;


    @Override
    public void a(int i, Throwable th) {
    }

    @Override
    public void a(String str, h_2 details) {
        PrefsManager.getInstance(this).putBoolean2("is_premium", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void d() {
        for (String purchaseEntity : this.billingClient.f()) {
            if (purchaseEntity.equals("free_trial_seven_days")) {
                PrefsManager.getInstance(this).putBoolean2("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean2("is_premium", false);
            }
            if (purchaseEntity.equals("subs_one_year")) {
                PrefsManager.getInstance(this).putBoolean2("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean2("is_premium", false);
            }
        }
        for (String str : this.billingClient.e()) {
            if (str.equals("free_trial_seven_days")) {
                PrefsManager.getInstance(this).putBoolean2("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean2("is_premium", false);
            }
            if (str.equals("subs_one_year")) {
                PrefsManager.getInstance(this).putBoolean2("is_premium", true);
            } else {
                PrefsManager.getInstance(this).putBoolean2("is_premium", false);
            }
        }
    }

    @Override
    public void e() {
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (!this.billingClient.a(i, i2, intent)) {
            super.onActivityResult(i, i2, intent);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ads_free_trial);
        this.tvStartFreeTrial = (TextView) findViewById(R.id.tv_start_free_trial);
        ImageView ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        this.cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancel);
        PrefsManager.getInstance(this).putBoolean2("AdsFree", true);
        this.isFromMainAct = PrefsManager.getInstance(this).getBoolean("isFromMainAct");
        this.billingClient = new c_2(this, "LICENSE_KEY_PLACEHOLDER", this);
        this.billingClient.c();
        this.cancelLayout.setOnClickListener(view -> {
            if (isFromMainAct) {
                PrefsManager.getInstance(AdsFreeTrialActivity.this).putBoolean2("isFromMainAct", false);
                PrefsManager.getInstance(AdsFreeTrialActivity.this).putBoolean2("agreed", false);
                finish();
            } else {
                startActivity(new Intent(AdsFreeTrialActivity.this, FreeTrialActivity.class));
                PrefsManager.getInstance(AdsFreeTrialActivity.this).putBoolean2("agreed", false);
            }
        });
        this.tvStartFreeTrial.setOnClickListener(view -> billingClient.b(this, "free_trial_seven_days"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c_2 billingClient = this.billingClient;
        if (billingClient != null) {
            billingClient.h();
        }
    }
}
