/*
 * Runs as an activity that shows a yes/no dialog layout over a half-transparent window. A shared
 * preference flag "cross_click" is set true while the dialog is open and reset to false on every
 * exit path: back, either button, or destruction. Only the yes button also cancels notification id
 * 1.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;

public class MyAlertDialog extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsManager.getInstance(this).putBoolean("cross_click",false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        // The ARGB value is black with alpha 0x60, so the screen behind shows through dimmed.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#60000000")));
        setContentView(R.layout.dialog_layout);

        TextView yes = findViewById(R.id.yes_txt);
        TextView no  = findViewById(R.id.no_txt);

        PrefsManager.getInstance(this).putBoolean("cross_click",true);

        yes.setOnClickListener(view -> {
            PrefsManager.getInstance(MyAlertDialog.this).putBoolean("cross_click",false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Cancels only the notification posted with id 1 by this app.
            notificationManager.cancel(1);
            finish();
        });
        no.setOnClickListener(v -> {
            PrefsManager.getInstance(MyAlertDialog.this).putBoolean("cross_click",false);
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset again here so the flag also clears when the system destroys the dialog without any
        // click.
        PrefsManager.getInstance(MyAlertDialog.this).putBoolean("cross_click",false);
    }
}
