/*
 * Robolectric tests that drive the battery saver screen from start to finish. They seed installed
 * apps and today's usage through the CpuCoolerTest helpers, then register the real
 * CoreBatteryService's binder so the activity's bindService reaches it. Only then do they start
 * the activity and wait for its scan. The shadow ActivityManager gives every pid a private-dirty
 * figure, so the scan finds a memory size for each app. Assertions read the list rows, the
 * force-stopped packages, the result views and the stored hybernateTime preference. The @After
 * hook drops the PrefsManager singleton so the next test reads fresh preferences.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CoreBatteryService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.BatterySavingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatterySaverTest.ShadowProcessMemory.class)
public class BatterySaverTest {

    /**
     * Robolectric has no per-process memory; the device reports 2 MB private dirty, or the figure
     * set for the pid.
     */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * Kilobytes per pid. The map is static, so entries stay across tests in the same JVM until
         * cleared; only eachAppsMemoryIsReadForItsOwnProcess fills it, and it clears the map
         * first.
         */
        static final java.util.Map<Integer, Integer> privateDirtyKb = new java.util.HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only pids[0] is read, so a call naming several pids still gets one entry.
            // Debug.MemoryInfo's total private dirty adds the dalvik, native and other fields, and
            // the first two stay 0 here, so the total equals this value: pid 101 mapped to 1000
            // gives 1000, and an unmapped pid gives 2048.
            info.otherPrivateDirty = privateDirtyKb.getOrDefault(pids[0], 2048);
            return new Debug.MemoryInfo[]{info};
        }
    }

    @After
    public void forgetPrefs() {
        // With the field null, the next getInstance builds a new manager against the current
        // test's application.
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
    }

    /** Tile → today's apps → untick one → clear stops only the ticked ones → saved result, hybernateTime. */
    @Test
    public void tileScansUntickClearStopsTickedAndStoresHybernateTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks three non-system apps and this app's own package as used today; only the three are
        // expected in the list.
        CpuCoolerTest.deviceWithApps(app, "com.alpha", "com.beta", "com.gamma");
        // A system app used today, which the clear must leave running.
        CpuCoolerTest.addSystemApp(app, "com.sys");
        CoreBatteryService service = Robolectric.buildService(CoreBatteryService.class).create().get();
        // The service is created directly, and its binder is registered for this ComponentName, so
        // the activity's bindService connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreBatteryService.class), service.onBind(null));

        // Starting through the dashboard tile tests the exact intent MainActivity sends.
        BatterySavingActivity saver = CpuCoolerTest.startAndScan(BatterySavingActivity.class,
                CpuCoolerTest.clickTile(app, R.id.rl_battery_saver));
        ListView list = saver.findViewById(R.id.listview);
        assertEquals("com.alpha com.beta com.gamma", CpuCoolerTest.names(list));
        assertEquals(View.VISIBLE, saver.findViewById(R.id.bottom_lin).getVisibility());

        CpuCoolerTest.untick(list, "com.beta");
        // Taken before the click, so a hybernateTime written during the clear must be at or after
        // it.
        long before = System.currentTimeMillis();
        saver.findViewById(R.id.clear_button).performClick();
        // Runs the clear and any steps posted up to 2 s later, such as the result animation.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        assertTrue(am.isPackageForceStopped("com.alpha"));
        assertTrue(am.isPackageForceStopped("com.gamma"));
        assertFalse(am.isPackageForceStopped("com.beta"));
        assertFalse(am.isPackageForceStopped("com.sys"));
        // After the clear, only the row that was unticked remains.
        assertEquals("com.beta", CpuCoolerTest.names(list));
        assertEquals(View.VISIBLE, saver.findViewById(R.id.rl_battery_saver_anim).getVisibility());
        // The saved figure must be only digits and dots, for example "12" or "3.5".
        assertTrue(((TextView) saver.findViewById(R.id.tv_battery_saved)).getText().toString().matches("[0-9.]+"));
        assertTrue(PrefsManager.getInstance(app).getLong("hybernateTime", 0) >= before);
    }

    /** No app used today: the scan reports 0 of 0 and the screen ends with nothing to clear. */
    @Test
    public void emptyScanEndsWithoutClearButton() {
        Application app = RuntimeEnvironment.getApplication();
        // Access is granted but no usage is recorded, so the scan finds no app.
        CpuCoolerTest.grantAccess(app);
        CoreBatteryService service = Robolectric.buildService(CoreBatteryService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreBatteryService.class), service.onBind(null));
        BatterySavingActivity saver = CpuCoolerTest.startAndScan(BatterySavingActivity.class,
                new Intent(app, BatterySavingActivity.class));
        assertEquals(0, ((ListView) saver.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.GONE, saver.findViewById(R.id.bottom_lin).getVisibility());
    }

    /** Each app used today gets the memory of its own running process. */
    @Test
    public void eachAppsMemoryIsReadForItsOwnProcess() {
        Application app = RuntimeEnvironment.getApplication();
        CpuCoolerTest.deviceWithApps(app, "com.alpha", "com.beta");
        java.util.List<ActivityManager.RunningAppProcessInfo> running = new java.util.ArrayList<>();
        running.add(new ActivityManager.RunningAppProcessInfo("com.alpha", 101, null));
        running.add(new ActivityManager.RunningAppProcessInfo("com.beta", 202, null));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
        ShadowProcessMemory.privateDirtyKb.clear();
        ShadowProcessMemory.privateDirtyKb.put(101, 1000);
        ShadowProcessMemory.privateDirtyKb.put(202, 3000);
        CoreBatteryService service = Robolectric.buildService(CoreBatteryService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreBatteryService.class), service.onBind(null));

        BatterySavingActivity saver = CpuCoolerTest.startAndScan(BatterySavingActivity.class,
                CpuCoolerTest.clickTile(app, R.id.rl_battery_saver));
        assertEquals("com.alpha com.beta", CpuCoolerTest.names((ListView) saver.findViewById(R.id.listview)));
        // Each pid's own figure must be used: (1000 + 3000) KB × 1024 gives 4,096,000 bytes, while
        // the 2048 KB default for both apps would give 4,194,304.
        assertEquals((1000 + 3000) * 1024L, saver.totalSize);
    }
}
