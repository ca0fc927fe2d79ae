/*
 * Shows an animated hint for granting notification-listener access. On create, the secure setting
 * that lists enabled notification listeners is checked for this app's package. If the package is
 * absent, then after one second a hand image starts sliding back and forth in a loop while the
 * switch is turned off and on in step with it. Tapping the "got it" text finishes the screen.
 * onDestroy removes all pending handler callbacks, so no toggle runs after the screen is gone.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.rm.rmswitch.RMSwitch;

public class PermissionAnimationActivity extends AppCompatActivity  {


    /**
     * Inflated from the same layout inside the delayed task. It stays null when access is already
     * granted.
     */
    RelativeLayout floatingView;
    TextView gotItText;
    RMSwitch  notificationSwitch;
    AppCompatImageView handImage;

    /**
     * Both handlers stay null until showFloatingButton runs, so onDestroy checks them before
     * clearing.
     */
    private Handler   animHandler;
    private Handler   delayHandler;

    public PermissionAnimationActivity() {
        new Point();
    }

    /**
     * The setting holds the enabled listener components. A null value means none are enabled. The
     * check is a substring match on the package name, so any listener component of this package
     * counts as granted.
     */
    private void ensureNotificationAccess() {
        String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (enabledListeners == null || !enabledListeners.contains(getPackageName())) {
            showFloatingButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Orientation is locked to portrait only on versions below API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme1);
        setContentView(R.layout.show_floating_button);

        notificationSwitch = findViewById(R.id.switch_button);
        handImage          = findViewById(R.id.ivToggleOnNotf);
        gotItText          = findViewById(R.id.tv_gotIt);
        RelativeLayout parentLayout  = findViewById(R.id.rl_parent);


        // When access is already granted, nothing is scheduled and the static layout simply stays
        // on screen.
        ensureNotificationAccess();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed hint and the switch toggles do not outlive the screen.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    public void showFloatingButton() {
        // A Handler built with no arguments uses the calling thread's looper, here the main
        // thread, so the delayed task may touch views.
        delayHandler     =new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                floatingView = (RelativeLayout) inflater.inflate(R.layout.show_floating_button, null);
                floatingView.setBackgroundColor(getResources().getColor(R.color.gray));
                floatingView.setGravity(Gravity.CENTER);



                // gotItText belongs to the activity's content view, not to floatingView. Any
                // exception from removeView is ignored, so finish always runs.
                gotItText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        try {
                            windowManager.removeView(floatingView);
                        }catch (Exception e){

                        }
                        finish();
                    }
                });

                // The image moves horizontally from 80 pixels left to 20 pixels right of its
                // laid-out position, taking 900 ms per pass and repeating without end.
                TranslateAnimation animation = new TranslateAnimation(-80 , 20, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(900);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.INFINITE);
                handImage.startAnimation(animation);

                // The first switch-on comes 500 ms after the animation starts, before any repeat
                // callback fires.
                animHandler = new Handler();
                animHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        notificationSwitch.setChecked(true);
                    }
                }, 500);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d("animation ","onAnimationStart: 1"  );
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.d("animation ","onAnimationStart: 3"  );
                    }

                    // On each repeat, about every 900 ms, the switch goes off at once and back on
                    // 500 ms later. So within each pass it shows off for 500 ms and on for roughly
                    // 400 ms.
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                        notificationSwitch.setChecked(false);
                        animHandler.postDelayed(new Runnable(){
                            @Override
                            public void run() {

                                notificationSwitch.setChecked(true);
                            }
                        }, 500);
                        Log.d("animation ","onAnimationStart: 2"  );

                    }
                });
            }
        },1000);
    }
}
