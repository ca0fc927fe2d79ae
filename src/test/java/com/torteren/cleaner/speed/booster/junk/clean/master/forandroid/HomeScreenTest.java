/*
 * Tests the dashboard MainActivity: how tiles route under granted or refused storage permission
 * and usage access, the exit rating dialog, and the ongoing notification's buttons. launch starts
 * the activity with the launcher intent, idles one second and then drains every activity started
 * so far, so each test sees only intents caused by its own actions. next reduces an intent to its
 * component class name or, when it has no component, its action, and returns null when nothing was
 * started. Preferences are reset before and after each test, and pref reads back the flags the
 * screens set.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.*;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Before
    @After
    public void freshPrefs() throws Exception {
        // PrefsManager keeps its first caller's preferences in a static: start and leave each test without it.
        java.lang.reflect.Field f = PrefsManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private MainActivity launch() {
        // Uses the launcher intent for this package, so MainActivity starts as it would from the
        // home screen.
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // A second of looper time lets delayed startup work run; the loop that follows drains
        // every activity started so far.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return a;
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // An explicit intent gives its class name; an implicit one gives its action, such as
        // Settings.ACTION_USAGE_ACCESS_SETTINGS.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    private boolean pref(String key) {
        return PrefsManager.getInstance(app).getBoolean(key);
    }

    @Test
    public void tilesOpenTheirScreensOnceStorageIsGranted() {
        shadowOf(app).grantPermissions(STORAGE);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        MainActivity a = launch();
        // Both rl_junk_clean and rl_clean_now open RubbishCleanActivity, and five social tiles all
        // open OptimizeSocial.
        Object[][] tiles = {{R.id.rl_junk_clean, RubbishCleanActivity.class}, {R.id.rl_clean_now, RubbishCleanActivity.class},
                {R.id.rl_phone_boost, MemoryCleanActivity.class}, {R.id.rl_cpu_cooler, CPUCoolerActivity.class},
                {R.id.rl_battery_saver, BatterySavingActivity.class}, {R.id.rl_remove_manager, SoftwareManageActivity.class},
                {R.id.rl_back_up, BackUpMobileDataActivity.class}, {R.id.rl_opt_social, OptimizeSocial.class},
                {R.id.rl_whtsappImg, OptimizeSocial.class}, {R.id.rl_whtsappVid, OptimizeSocial.class},
                {R.id.rl_msngrImg, OptimizeSocial.class}, {R.id.rl_msngrVid, OptimizeSocial.class},
                {R.id.rl_app_lock, HomeActivity.class}, {R.id.iv_ads_free, AdsFreeTrialActivity.class}};
        for (Object[] t : tiles) {
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS); // past the 2 s rapid-click guard
            // performClick returns true only when a click listener ran.
            assertTrue(a.findViewById((Integer) t[0]).performClick());
            assertEquals(((Class<?>) t[1]).getName(), next());
        }
    }

    @Test
    public void refusedStoragePermissionOpensNothing() {
        // No storage permission is granted here, so the tile asks for it instead of opening its
        // screen.
        MainActivity a = launch();
        a.findViewById(R.id.rl_phone_boost).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsActivity p = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next()); // the system asks the user
        ShadowActivity.PermissionsRequest req = shadowOf(p).getLastRequestedPermission();
        // Both requested permissions are answered as denied.
        p.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the denial, no screen is opened.
        assertNull(next());
    }

    @Test
    public void appManagerWithoutUsageAccessAsksForIt() {
        shadowOf(app).grantPermissions(STORAGE);
        // MODE_IGNORED leaves usage access off for this package.
        usageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity a = launch();
        // The battery saver tile takes the same path in AccessHintsTest.
        a.findViewById(R.id.rl_remove_manager).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next());
        // The animation screen starts about 600 ms after the settings screen.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(PermissionAnimationActivity.class.getName(), next());
    }

    @Test
    public void exitDialogHighRatingOpensStoreAndYesFinishes() {
        // Unpaid: the exit ad is asked for and not filled; the dialog works all the same.
        MainActivity a = launch();
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((ScaleRatingBar) d.findViewById(R.id.dialog_rating_rating_bar_exit)).setRating(5);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(pref("exit_rating_done"));
        assertFalse(d.isShowing());
        a.onBackPressed();
        assertTrue(d.isShowing());
        // Once rated, the dialog shows again without its rating section.
        assertEquals(View.GONE, d.findViewById(R.id.rating_layout).getVisibility());
        d.findViewById(R.id.yes_txt).performClick();
        // Tapping yes on the exit dialog finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void storePageFallsBackToHttpsWithoutAStoreApp() {
        // Premium is set before launch, unlike the unpaid exit dialog test.
        PrefsManager.getInstance(app).putBoolean("is_premium", true);
        MainActivity a = launch();
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Only the https store link resolves, to this browser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true); // only the browser can open a link now
        a.onBackPressed();
        ((ScaleRatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_rating_bar_exit)).setRating(4);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitDialogLowRatingShowsMessage() {
        MainActivity a = launch();
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        ((ScaleRatingBar) d.findViewById(R.id.dialog_rating_rating_bar_exit)).setRating(3);
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_message_rating).getVisibility());
        // At 3 the rating bar is hidden and a message is shown instead, with nothing opened and no
        // flag stored.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.dialog_rating_rating_bar_exit).getVisibility());
        assertTrue(d.isShowing());
        assertNull(next());
        assertFalse(pref("exit_rating_done"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void notificationButtonsOpenTheirScreensAndCrossHidesIt() {
        launch();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflating the posted RemoteViews gives views whose clicks send the notification's
        // PendingIntents.
        View push = shadowOf(nm).getNotification(1).contentView.apply(app, new FrameLayout(app));
        Object[][] buttons = {{R.id.rl_icon, MainActivity.class}, {R.id.rl_junk_clean, RubbishCleanActivity.class},
                {R.id.rl_ram_clean, MemoryCleanActivity.class}, {R.id.rl_battery_opt, BatterySavingActivity.class}};
        for (Object[] b : buttons) {
            // The flag is reset before each button, so every button must set it again.
            PrefsManager.getInstance(app).putBoolean("notification_click", false);
            push.findViewById((Integer) b[0]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(((Class<?>) b[1]).getName(), next());
            assertTrue(pref("notification_click"));
        }
        push.findViewById(R.id.cross).performClick();
        ShadowLooper.idleMainLooper();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The first tap on the cross opens a confirmation screen rather than hiding the
        // notification.
        assertEquals(MyAlertDialog.class.getName(), ask.getComponent().getClassName());
        MyAlertDialog dialog = Robolectric.buildActivity(MyAlertDialog.class, ask).setup().get();
        assertTrue(pref("cross_click"));
        push.findViewById(R.id.cross).performClick(); // a second "x" while the dialog is open
        ShadowLooper.idleMainLooper();
        // While the confirmation is open, a second tap on the cross starts nothing.
        assertNull(next());
        dialog.findViewById(R.id.yes_txt).performClick();
        // Confirming with yes cancels notification 1 and closes the confirmation.
        assertNull(shadowOf(nm).getNotification(1));
        assertTrue(dialog.isFinishing());
    }
}
