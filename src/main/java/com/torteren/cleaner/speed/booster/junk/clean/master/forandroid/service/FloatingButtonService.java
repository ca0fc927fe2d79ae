/*
 * Shows a full-screen overlay prompt when this app is not among the enabled notification
 * listeners, and stops itself once the user taps the got-it button. onCreate checks the secure
 * setting, and if needed showOverlay posts the overlay build one second later. That build inflates
 * the layout, starts a looping slide animation on the toggle icon, schedules CheckedTrueRunnable
 * and adds the view to the window manager. onDestroy drops pending handler work and removes the
 * view if it is still attached; the service can only be started, not bound.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.rm.rmswitch.RMSwitch;

public class FloatingButtonService extends Service {

    WindowManager windowManager;
    RelativeLayout rootView;
    AppCompatImageView toggleIcon;
    RMSwitch switchButton;
    RelativeLayout gotItButton;
    private Handler showHandler;
    Handler animHandler;

    private Point screenSize = new Point();

    private void checkNotificationAccess() {
        String notificationListeners = Settings.Secure.getString(this.getContentResolver(),
                "enabled_notification_listeners");
        // The setting is one string of enabled listeners. A null value, or one that does not
        // contain this package name, means access is off and the prompt is shown.
        if (notificationListeners == null || !notificationListeners.contains(this.getPackageName())) {
            showOverlay();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.setTheme(R.style.AppTheme);
        checkNotificationAccess();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing pending callbacks keeps a delayed overlay build or animation step from running
        // after the service is gone.
        if(animHandler != null)
            animHandler.removeCallbacksAndMessages(null);

        if(showHandler != null)
            showHandler.removeCallbacksAndMessages(null);

        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // removeView throws when rootView was never added or was already removed by the got-it
        // button, so the error is ignored.
        try {
            mWindowManager.removeView(rootView);
        } catch (Exception e){
            //ignore
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void showOverlay() {
        showHandler = new Handler();
        // The overlay is built 1000 ms later on the handler of the creating thread.
        showHandler.postDelayed(() -> {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            int overlayType;
            // API 26 and later need TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ALERT.
            overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            rootView = (RelativeLayout) inflater.inflate(R.layout.show_floating_button, null);
            rootView.setBackgroundColor(getResources().getColor(R.color.black_background));
            rootView.setGravity(Gravity.CENTER);

            // Full-screen and not focusable, so key input still goes to whatever window is
            // beneath; the TRANSLUCENT format allows a see-through background.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.CENTER;

            switchButton = rootView.findViewById(R.id.switch_button);
            toggleIcon = rootView.findViewById(R.id.ivToggleOnNotf);
            gotItButton = rootView.findViewById(R.id.rl_got_it);

            RelativeLayout notfView = rootView.findViewById(R.id.rl_parent);

            // Removes the overlay and stops the service, which then runs onDestroy.
            gotItButton.setOnClickListener(v -> {

                WindowManager windowManager = (WindowManager) FloatingButtonService.this.getSystemService(WINDOW_SERVICE);
                try {
                    windowManager.removeView(rootView);
                }catch (Exception e){
                    //ignore
                }
                stopSelf();
            });

            // Slides the icon horizontally from -80 to 20 pixels over 900 ms, repeating without
            // end.
            TranslateAnimation animationToDot = new TranslateAnimation(-80, 20, 0, 0);
            animationToDot.setFillAfter(true);
            animationToDot.setDuration(900);
            animationToDot.setRepeatCount(Animation.INFINITE);
            animationToDot.setRepeatMode(Animation.INFINITE);

            toggleIcon.startAnimation(animationToDot);

            animHandler = new Handler();
            // CheckedTrueRunnable is posted 550 ms in, partway through the first 900 ms slide.
            animHandler.postDelayed(new CheckedTrueRunnable(this), 550);
            animationToDot.setAnimationListener(new AnimationCheckListener(this));
            windowManager.addView(rootView, params);

            // Stores the display size in screenSize after the view has been added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                windowManager.getDefaultDisplay().getSize(screenSize);
            } else {
                int w = windowManager.getDefaultDisplay().getWidth();
                int h = windowManager.getDefaultDisplay().getHeight();
                screenSize.set(w, h);
            }

        }, 1000);


    }
}
