/*
 * Robolectric tests for the hint screens shown after the app sends the user to a system permission
 * page. Each test builds MainActivity, clicks a dashboard tile, checks the settings intent started
 * for result, advances the main looper in steps until the delayed hint appears, then dismisses the
 * hint. setUp grants storage permissions and sets usage-stats access to ignored; the static
 * PrefsManager instance is cleared before and after each test so no test sees another's
 * preferences.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.rm.rmswitch.RMSwitch;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.FloatingButtonService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.CPUCoolerActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.PermissionAnimationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccessHintsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetPrefs();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED makes the tests run with usage access not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    @After
    public void tearDown() throws Exception {
        // ShadowSettings keeps the overlay flag in static state, so it is cleared here rather than
        // carried into the next test.
        ShadowSettings.setCanDrawOverlays(false);
        resetPrefs();
    }

    /** PrefsManager keeps its first caller's preferences in a static; each test starts from its own app. */
    private static void resetPrefs() throws Exception {
        Field f = PrefsManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets time pass in small steps, so work posted by delayed work runs too. */
    private static void idle(long ms) {
        // idle(600) runs twelve 50 ms steps; a value under 50 still runs one step, and one that is
        // not a multiple of 50 rounds up to the next step.
        for (long t = 0; t < ms; t += 50) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static Activity dashboard() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds let the dashboard's delayed startup work run before any tile is clicked.
        idle(2000);
        return main;
    }

    @Test
    public void usageAccessHintOpensAfterSettingsAndClosesOnGotIt() {
        Activity main = dashboard();
        main.findViewById(R.id.rl_battery_saver).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // The hint starts after a delay, so it is looked for only after 600 ms have passed.
        idle(600);
        Intent hint = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionAnimationActivity.class.getName(), hint.getComponent().getClassName());

        Activity hintScreen = Robolectric.buildActivity(PermissionAnimationActivity.class, hint).setup().get();
        // After 1.6 s the hint's switch is expected to have turned on.
        idle(1600);
        assertTrue(((RMSwitch) hintScreen.findViewById(R.id.switch_button)).isChecked());
        hintScreen.findViewById(R.id.tv_gotIt).performClick();
        assertTrue(hintScreen.isFinishing());
    }

    @Test
    public void overlayHintShowsOnReturnFromRequest11AndGoesOnToUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies the overlay app op, so the cooler screen must ask for overlay
        // permission first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Activity main = dashboard();
        main.findViewById(R.id.rl_cpu_cooler).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CPUCoolerActivity.class.getName(), next.getComponent().getClassName());
        Activity cooler = Robolectric.buildActivity(CPUCoolerActivity.class, next).setup().get();
        idle(100);
        ShadowActivity.IntentForResult ask = shadowOf(cooler).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // Request code 11 is the result the cooler answers by starting the overlay service and
        // then asking for usage access with request code 2.
        assertEquals(11, ask.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(cooler).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent service = null;
        // Keeps the last FloatingButtonService intent among all services the app started.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(FloatingButtonService.class.getName())) service = i;
        }
        assertNotNull(service);
        ShadowActivity.IntentForResult usage = shadowOf(cooler).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());
        assertEquals(2, usage.requestCode);

        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        FloatingButtonService overlay = Robolectric.buildService(FloatingButtonService.class, service).create().startCommand(0, 1).get();
        // 1.1 s lets the service add its hint view to the window manager.
        idle(1100);
        WindowManager wm = (WindowManager) overlay.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View shown = null;
        // The hint view is found among all windows by its got-it button rather than by position.
        for (View v : views) if (v.findViewById(R.id.rl_got_it) != null) shown = v;
        assertNotNull(shown);
        shown.findViewById(R.id.rl_got_it).performClick();
        // Got it must both remove the window and make the service stop itself.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(shown));
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }
}
