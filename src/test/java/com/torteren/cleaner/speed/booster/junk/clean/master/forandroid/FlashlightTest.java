/*
 * Tests the flashlight button in the app's ongoing notification, id 1, against Robolectric's
 * camera shadow. setUp clears the prefs and torch singletons and FlashReceiver's static
 * notification fields, then launches MainActivity, which posts the notification. Each test then
 * adds cameras with or without a flash unit. pressFlashlight finds the rl_flashlight click
 * PendingIntent inside the RemoteViews by reflection and sends it; flashIcon inflates the
 * RemoteViews and reads which drawable the icon came from. Assertions compare the shadow's torch
 * mode with that icon.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.flashlight.SyncManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.flashlight.SyncProxy;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver.FlashReceiver;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.TorchieQuick;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    private Application app;
    private CameraManager cameras;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // PrefsManager keeps the first test's preferences in a static.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager.class, "instance", null);
        // resetStatics is also the @After hook; calling it here too clears statics left by test
        // classes that do not reset them.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Launching the dashboard posts the ongoing notification with id 1 that ongoing() reads.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    // The torch objects live as long as the process; each test starts a new one.
    @After
    public void resetStatics() {
        ReflectionHelpers.setStaticField(SyncManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncProxy.class, "instance", null);
        ReflectionHelpers.setStaticField(TorchieQuick.class, "instance", null);
        // With these nulled, the next posting builds a new builder, notification and manager for
        // the current application.
        for (String f : new String[]{"notificationBuilder", "notification", "notificationManager"}) {
            ReflectionHelpers.setStaticField(FlashReceiver.class, f, null);
        }
    }

    private void addCamera(String id, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        // FLASH_INFO_AVAILABLE decides whether this camera has a flash unit.
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera(id, c);
    }

    private RemoteViews ongoing() {
        Notification n = shadowOf(notifications).getNotification(1);
        return n.contentView;
    }

    /** Sends the flashlight button's own PendingIntent from the posted notification. */
    private void pressFlashlight() throws Exception {
        PendingIntent pi = null;
        // mActions is RemoteViews' internal action list. A SetOnClickResponse action for
        // rl_flashlight holds a response whose mPendingIntent is the button's click intent, and
        // the last match wins. With no match, pi stays null and the send fails the test.
        for (Object action : (List<?>) ReflectionHelpers.getField(ongoing(), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == R.id.rl_flashlight) {
                pi = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mPendingIntent");
            }
        }
        pi.send();
        // Idling lets the toggle and the reposted notification finish before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private int flashIcon() {
        // apply inflates the RemoteViews into real views under a throwaway parent, so the icon can
        // be read.
        ImageView icon = ongoing().apply(app, new FrameLayout(app)).findViewById(R.id.search_img3);
        // getCreatedFromResId gives the drawable's resource id, for comparison with R.drawable
        // values.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationButtonTurnsTorchOnThenOff() throws Exception {
        addCamera("0", true);
        // Before any press the torch is off, and the icon matches.
        assertEquals(R.drawable.ic_flash_off, flashIcon());
        pressFlashlight();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_flashlight, flashIcon());
        pressFlashlight();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_flash_off, flashIcon());
    }

    @Test
    public void connectedAccessibilityServiceTogglesTheTorch() throws Exception {
        addCamera("0", true);
        TorchieQuick service = Robolectric.buildService(TorchieQuick.class).create().get();
        // onServiceConnected is protected, so it is called by reflection; after this call, presses
        // are handled through SyncProxy.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        pressFlashlight();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The press went through SyncProxy, which stays the torch's listener.
        assertSame(SyncProxy.getInstance(service),
                ReflectionHelpers.getField(SyncManager.getInstance("11", true), "stateListener"));
        pressFlashlight();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // Unbinding at the end leaves no connected service for the next test.
        service.onUnbind(null);
    }

    @Test
    public void noFlashUnitLeavesTorchOff() throws Exception {
        // No camera at all: the toggle reports the torch as unsupported and nothing changes.
        pressFlashlight();
        // A second press with still no camera must not leave the icon showing on.
        pressFlashlight();
        assertEquals(R.drawable.ic_flash_off, flashIcon());
        // A camera without a flash unit is never lit.
        addCamera("0", false);
        pressFlashlight();
        // Reads the shadow's torch map directly; a missing entry or false both pass the next
        // check.
        Map<?, ?> torches = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "cameraTorches");
        assertNotEquals(Boolean.TRUE, torches.get("0"));
        assertEquals(R.drawable.ic_flash_off, flashIcon());
    }
}
