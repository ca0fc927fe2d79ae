/*
 * Checks paid and unpaid behaviour. The paywall's trial button does not grant premium and its
 * cancel button only closes the paywall. With is_premium set, opening home, the boost result, the
 * CPU cooler and the battery saver makes no ad request. Without it, home does request an ad, and
 * when none is filled the ad container is hidden on home and on the clean screen. Ad requests are
 * counted through a static int field read by reflection. idle() advances the main looper in 50 ms
 * steps so chains of delayed work run.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.AdsFreeTrialActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CPUCoolerService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CoreBatteryService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.BatterySavingActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.CPUCoolerActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MemoryCleanActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.RubbishCleanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetPrefs();
    }

    @After
    public void tearDown() throws Exception {
        resetPrefs();
    }

    /** PrefsManager keeps its first caller's preferences in a static; each test starts from its own app. */
    private static void resetPrefs() throws Exception {
        // Clearing the static makes the next getInstance bind to this test's application.
        Field f = PrefsManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Ad requests the ad SDK stand-in has received (its package-private counter). */
    private static Field adRequests() throws Exception {
        // The field is static, so later reads and writes pass null as the target.
        Field f = Class.forName("com.google.android.gms.ads.NoFill").getDeclaredField("requests");
        f.setAccessible(true);
        return f;
    }

    /** Lets time pass in small steps, so work posted by delayed work runs too. */
    private static void idle(long ms) {
        // For example, idle(2000) runs 40 steps of 50 ms; work posted with a delay by earlier
        // delayed work fires in a later step.
        for (long t = 0; t < ms; t += 50) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void paywallFromDashboardStaysUnpaid() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the dashboard's delayed startup work run before the tap.
        idle(2000);
        main.findViewById(R.id.iv_ads_free).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AdsFreeTrialActivity.class.getName(), next.getComponent().getClassName());

        Activity paywall = Robolectric.buildActivity(AdsFreeTrialActivity.class, next).setup().get();
        idle(1000);
        // Tapping the trial button sets no premium flag and starts no other screen.
        paywall.findViewById(R.id.tv_start_free_trial).performClick();
        idle(1000);
        assertFalse(PrefsManager.getInstance(app).getBoolean("is_premium"));
        assertNull(shadowOf(paywall).getNextStartedActivity());

        paywall.findViewById(R.id.rl_cancel).performClick();
        // Cancel finishes only the paywall, starts nothing, and leaves the dashboard open with
        // isFromMainAct still false.
        assertTrue(paywall.isFinishing());
        assertNull(shadowOf(paywall).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertFalse(PrefsManager.getInstance(app).getBoolean("isFromMainAct"));
        assertFalse(PrefsManager.getInstance(app).getBoolean("is_premium"));
    }

    @Test
    public void premiumLoadsNoAdOnHomeOrResultScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Premium is set before any screen is built, so every screen sees it from its first check.
        PrefsManager.getInstance(app).putBoolean("is_premium", true);
        // A boost a moment ago: the phone boost tile shows its result screen at once.
        PrefsManager.getInstance(app).putLong("phoneBoostedTime", System.currentTimeMillis());
        idle(100);
        // The counter is zeroed after the preferences are set up, so only requests from the
        // screens below are counted.
        adRequests().setInt(null, 0);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        main.findViewById(R.id.rl_phone_boost).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MemoryCleanActivity.class.getName(), next.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(MemoryCleanActivity.class, next).setup().get();
        idle(2000);
        // Because of the recent boost time, the result text shows at once without a scan.
        assertEquals("Phone Optimised", ((TextView) result.findViewById(R.id.tv_junk_Cleaned)).getText().toString());
        // The CPU cooler and battery saver ask for their interstitial as they open, and bind their service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CPUCoolerService.class),
                Robolectric.buildService(CPUCoolerService.class).create().get().onBind(null));
        // Only create is run, which is enough for the ad request made as the screen opens.
        Robolectric.buildActivity(CPUCoolerActivity.class).create();
        idle(1000);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreBatteryService.class),
                Robolectric.buildService(CoreBatteryService.class).create().get().onBind(null));
        Robolectric.buildActivity(BatterySavingActivity.class).create();
        idle(1000);
        // No request was counted across all four screens.
        assertEquals(0, adRequests().getInt(null));
    }

    @Test
    public void unpaidAdSpaceHidesOnNoFillAndCleanGoesOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        adRequests().setInt(null, 0);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        // An unpaid home screen made at least one ad request.
        assertTrue(adRequests().getInt(null) > 0);
        // With no ad filled, the container is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.native_admob_container).getVisibility());

        main.findViewById(R.id.rl_clean_now).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RubbishCleanActivity.class.getName(), next.getComponent().getClassName());
        Activity clean = Robolectric.buildActivity(RubbishCleanActivity.class, next).setup().get();
        idle(500);
        // The clean screen also hides its ad container while the clean flow continues.
        assertEquals(View.GONE, clean.findViewById(R.id.native_admob_container).getVisibility());
    }
}
