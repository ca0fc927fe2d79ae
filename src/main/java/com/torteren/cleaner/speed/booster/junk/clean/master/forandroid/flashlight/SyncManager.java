/*
 * Turns a device toggle on and off as a process-wide singleton, with an optional timer that
 * switches it off again. switchState is the entry point: when no toggle is active it builds or
 * reuses one through initHandler, and otherwise it tears the toggle down through releaseHandler.
 * The toggle type is chosen from the version string and the API level and is built only when none
 * exists, so setVersion takes effect at the next start after a release. When the timer fires,
 * onTimerFinished releases the toggle.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.flashlight;

import android.content.Context;
import android.os.Build;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.e.DelayedCallback;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.e.TimerCallback;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.DeviceToggle;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.StateListener;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.b.FlashToggle;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.b.Camera2FlashToggle;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.b.CameraFlashToggle;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.c.NotificationToggle;

public class SyncManager implements TimerCallback {
    private static SyncManager instance;
    private DeviceToggle deviceToggle;
    private DelayedCallback retryThread;
    private StateListener stateListener;
    private final String sdkVersion;
    private boolean autoStart;
    private String version;
    private int delay;

    private SyncManager(String version, boolean autoStart) {
        // Below API 23 (M) initHandler uses CameraFlashToggle; from API 23 on it uses
        // Camera2FlashToggle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.sdkVersion = "12";
        } else {
            this.sdkVersion = "13";
        }
        setVersion(version);
        this.autoStart = autoStart;
        this.retryThread = null;
        // -1 means no auto-off timer until setDelay supplies a positive value.
        this.delay = -1;
    }

    /**
     * The arguments only matter on the first call; later calls return the existing instance
     * unchanged, whatever they pass.
     */
    public static SyncManager getInstance(String version, boolean autoStart) {
        if (instance == null) {
            instance = new SyncManager(version, autoStart);
        }
        return instance;
    }

    /**
     * Turns the toggle off and drops it, so the next start builds a fresh one; a pending auto-off
     * timer is cancelled with it, so the next start gets a timer of its own.
     */
    private void releaseHandler() {
        if (this.deviceToggle != null) {
            this.deviceToggle.applyEnabled(false);
            this.deviceToggle = null;
        }
        if (this.retryThread != null) {
            this.retryThread.cancel();
            this.retryThread = null;
        }
    }

    // Picks the toggle implementation for the mode and API level, then starts the auto-off timer.
    private void initHandler(Context context) {
        if (this.deviceToggle == null) {
            // Only "11" and "14" create a toggle, so the version must be one of them whenever no
            // toggle exists.
            if (this.version.equals("11")) {
                if (this.sdkVersion.equals("12")) {
                    this.deviceToggle = new CameraFlashToggle(context);
                } else if (this.sdkVersion.equals("13")) {
                    this.deviceToggle = new Camera2FlashToggle(context);
                }
            } else if (this.version.equals("14")) {
                this.deviceToggle = new NotificationToggle(context);
            }
            // A listener set before the toggle existed is attached here, so toggles built later
            // still get it.
            if (this.stateListener != null) {
                this.deviceToggle.setListener(this.stateListener);
            }
        }
        this.deviceToggle.setEnabled(this.autoStart);
        this.deviceToggle.applyEnabled(true);
        // A timer that is already running is kept, not restarted. With a delay of 5000, for
        // example, a DelayedCallback tagged "10" is started, and that tag matches the check in
        // onTimerFinished.
        if (this.retryThread == null) {
            int i = this.delay;
            if (i > 0) {
                this.retryThread = new DelayedCallback("10", i, this);
                this.retryThread.start();
            }
        }
    }

    public void setDelay(int i) {
        this.delay = i;
    }

    public void switchState(Context context) {
        // With no toggle, or an inactive one, this call starts it; a later call while it is active
        // tears it down.
        if (this.deviceToggle == null || !this.deviceToggle.isActive()) {
            initHandler(context);
        } else {
            releaseHandler();
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
        if (this.deviceToggle != null) {
            this.deviceToggle.setListener(stateListener);
        }
    }

    public void setVersion(String str) {
        this.version = str;
    }

    @Override
    public void onTimerFinished(String tag) {
        if (tag.equals("10")) {
            // The constructor is private, so getInstance returns this same object and its
            // arguments are ignored; releaseHandler has already cleared retryThread.
            getInstance("11", true).releaseHandler();
            this.retryThread = null;
        }
    }
}
