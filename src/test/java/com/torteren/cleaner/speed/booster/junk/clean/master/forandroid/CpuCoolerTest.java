/*
 * Tests the CPU cooler screen in the same way as the battery saver, and holds the static helpers
 * that BatterySaverTest also uses. grantAccess grants storage permissions and usage-stats access
 * and sends a sticky battery broadcast; install and usedToday add packages and daily usage
 * records. clickTile opens MainActivity and captures the intent a tile starts. startAndScan
 * creates the activity and pumps the main looper until the progress bar hides, both before and
 * after resume. The device and the service binder must be set up before startAndScan, because the
 * first scan runs during create. names and untick read and change the list through its adapter.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.junk.JunkItem;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CPUCoolerService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.CPUCoolerActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {

    /** Tile → scan of today's apps → untick one → clear stops only the ticked ones → "°C" result. */
    @Test
    public void tileScansUntickClearStopsTickedAndShowsDrop() {
        Application app = RuntimeEnvironment.getApplication();
        deviceWithApps(app, "com.alpha", "com.beta", "com.gamma");
        addSystemApp(app, "com.sys");
        CPUCoolerService service = Robolectric.buildService(CPUCoolerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CPUCoolerService.class), service.onBind(null));

        CPUCoolerActivity cooler = startAndScan(CPUCoolerActivity.class, clickTile(app, R.id.rl_cpu_cooler));
        ListView list = cooler.findViewById(R.id.listview);
        assertEquals("com.alpha com.beta com.gamma", names(list));
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.bottom_lin).getVisibility());

        untick(list, "com.beta");
        cooler.findViewById(R.id.clear_button).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        assertTrue(am.isPackageForceStopped("com.alpha"));
        assertTrue(am.isPackageForceStopped("com.gamma"));
        assertFalse(am.isPackageForceStopped("com.beta"));
        assertFalse(am.isPackageForceStopped("com.sys"));
        // This app's own package is marked used today by deviceWithApps, yet it must not be
        // stopped.
        assertFalse(am.isPackageForceStopped(app.getPackageName()));
        assertEquals("com.beta", names(list));
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.rl_battery_saver_anim).getVisibility());
        assertTrue(((TextView) cooler.findViewById(R.id.tv_battery_saved)).getText().toString().endsWith(" °C"));
        // The cooler stores hybernateTimeCool, a different key from the battery saver's
        // hybernateTime.
        assertTrue(PrefsManager.getInstance(app).getLong("hybernateTimeCool", 0) > 0);
    }

    /** No app used today: the scan reports 0 of 0 and the screen ends with nothing to clear. */
    @Test
    public void emptyScanEndsWithoutClearButton() {
        Application app = RuntimeEnvironment.getApplication();
        grantAccess(app);
        CPUCoolerService service = Robolectric.buildService(CPUCoolerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CPUCoolerService.class), service.onBind(null));
        CPUCoolerActivity cooler = startAndScan(CPUCoolerActivity.class, new Intent(app, CPUCoolerActivity.class));
        assertEquals(0, ((ListView) cooler.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.GONE, cooler.findViewById(R.id.bottom_lin).getVisibility());
    }

    /** PrefsManager keeps the first test's preferences in a static; each test starts and ends fresh. */
    @After
    public void forgetPrefs() {
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
    }

    /**
     * The own package is marked used before the others; each listed package is installed with
     * flags 0, so as a non-system app.
     */
    static void deviceWithApps(Application app, String... pkgs) {
        grantAccess(app);
        usedToday(app, app.getPackageName());
        for (String pkg : pkgs) {
            install(app, pkg, 0);
            usedToday(app, pkg);
        }
    }

    /** Storage permissions and usage access granted; the battery reports 38.5 °C. */
    static void grantAccess(Application app) {
        // Cleared here as well, so a test that sets up through this helper starts with no
        // PrefsManager left from an earlier test.
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // Sets the usage-stats app-op to allowed for this uid and package, so usage access checks
        // pass.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // EXTRA_TEMPERATURE is in tenths of a degree, so 385 means 38.5 °C. Because the broadcast
        // is sticky, a later registration for ACTION_BATTERY_CHANGED receives it right away.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 385));
    }

    static void addSystemApp(Application app, String pkg) {
        // FLAG_SYSTEM marks the package as a system app, unlike install(app, pkg, 0).
        install(app, pkg, ApplicationInfo.FLAG_SYSTEM);
        usedToday(app, pkg);
    }

    static void install(Application app, String pkg, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.processName = pkg;
        // The package name, process name and label are all the same string, so the rows can be
        // compared against package names.
        pi.applicationInfo.nonLocalizedLabel = pkg;
        pi.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    static void usedToday(Application app, String pkg) {
        long now = System.currentTimeMillis();
        // The record runs from 1 s before now to now in the daily interval, so a query covering
        // today includes it.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).build());
    }

    /** Opens the dashboard, clicks the tile and returns the intent it started. */
    static Intent clickTile(Application app, int tileId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's posted startup work run, so any activities it starts are cleared on
        // the next line rather than mistaken for the tile's intent.
        ShadowLooper.idleMainLooper();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(tileId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails the test if the click started no activity.
        assertNotNull(started);
        return started;
    }

    /**
     * Starts the screen and lets each bind's scan finish. A device connects a second bind of the same
     * connection only once; Robolectric connects it again, so the onCreate scan ends before onResume.
     */
    static <T extends android.app.Activity> T startAndScan(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        // The progress bar hides when the scan from onCreate's bind ends.
        waitFor(() -> c.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Resume binds again, which starts the second scan that the next wait covers.
        c.start().postCreate(null).resume().visible();
        waitFor(() -> c.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return c.get();
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        // The deadline is 10 s of wall-clock time; each pass advances the main looper by 50 ms and
        // runs what falls due.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // Fails with "timed out" if the condition is still false at the deadline.
        assertTrue("timed out", done.getAsBoolean());
    }

    static String names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((JunkItem) list.getAdapter().getItem(i)).name);
        // Sorting makes the result independent of adapter order; an empty list gives "".
        java.util.Collections.sort(out);
        return String.join(" ", out);
    }

    /** Clicks the row's radio the way the user would. */
    static void untick(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (pkg.equals(((JunkItem) list.getAdapter().getItem(i)).name)) {
                // With a null convertView, getView inflates a new row bound to item i, so the
                // radio's click goes through the adapter's own listener. Every row whose name
                // matches is clicked.
                View row = list.getAdapter().getView(i, null, list);
                row.findViewById(R.id.choice_radio).performClick();
            }
        }
    }
}
