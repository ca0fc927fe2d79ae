/*
 * Robolectric tests that open the app-manager screen from the dashboard tile and check what it
 * lists. setUp installs four packages into the shadow package manager and stores each uid's byte
 * count in APP_BYTES. The UidStorageStats shadow returns those bytes as codeBytes when the screen
 * asks for a uid's storage. Each test sets usage access (the app op, and in one case the
 * permission), opens the screen with the tile's intent and polls until the list adapter appears.
 * It then checks row order, the app counter and the size total, and the first test also walks
 * through an uninstall and its result.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.AppListAdapter2;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.AppInfo;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.SoftwareManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The shadow applies to every test here. The 400x900 dp screen gives the ListView room to lay out
 * its rows, so getChildAt and getChildCount can reach them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppManagerTest.UidStorageStats.class, qualifiers = "w400dp-h900dp")
public class AppManagerTest {
    /**
     * With MB = 1,048,576 bytes, the three user apps hold 2 + 300 + 50 = 352 MB, the figure the
     * screen's total must show.
     */
    private static final long MB = 1024L * 1024L;
    /**
     * The map is keyed by uid, the only key queryStatsForUid receives. It is static because
     * Robolectric creates the shadow instance itself, and setUp clears it so no entry carries over
     * between tests.
     */
    static final Map<Integer, Long> APP_BYTES = new HashMap<>();

    /** The device's per-uid storage figures, which the screen reads with queryStatsForUid. */
    @Implements(StorageStatsManager.class)
    public static class UidStorageStats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            // ReflectionHelpers builds an empty StorageStats whose public byte fields are then set
            // directly.
            StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
            // A uid that was never installed reports 0 bytes instead of unboxing a null from the
            // map.
            stats.codeBytes = APP_BYTES.containsKey(uid) ? APP_BYTES.get(uid) : 0L;
            return stats;
        }
    }

    private Application app;

    /**
     * Packages are installed in the order small, big, mid, so a correct largest-first list cannot
     * come from install order.
     */
    @Before
    public void setUp() {
        // PrefsManager keeps the first test's preferences in a static.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // APP_BYTES is cleared before the installs so only this test's four uids are present.
        APP_BYTES.clear();
        install("com.example.small", "Small", 10101, 2 * MB, false);
        install("com.example.big", "Big", 10102, 300 * MB, false);
        install("com.example.mid", "Mid", 10103, 50 * MB, false);
        // This package carries FLAG_SYSTEM and the largest size. The tests expect 3 listed apps
        // and a 352 MB total, so it must be left out of both.
        install("com.example.system", "System", 1000, 500 * MB, true);
    }

    /**
     * The label goes in as nonLocalizedLabel, so the package manager can return it without any
     * resource lookup. The bytes are stored under the same uid the shadow will be queried with.
     */
    private void install(String pkg, String label, int uid, long bytes, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        APP_BYTES.put(uid, bytes);
    }

    /** Opens the dashboard and taps the app manager tile; returns what MainActivity started. */
    private Intent tapAppManagerTile() {
        // setup() runs create, start and resume, and idling the looper runs whatever the dashboard
        // posted before the tile is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rl_remove_manager).performClick();
        // This returns null if the click started nothing, and callers then fail when they read the
        // component.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The mode is set for the app's own uid and package, which is the pair an app op check for
     * this app is made with.
     */
    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsUserAppsLargestFirstAndUninstallsFromRow() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        Intent open = tapAppManagerTile();
        assertEquals(SoftwareManageActivity.class.getName(), open.getComponent().getClassName());
        // The screen is built from the exact intent the dashboard sent, so any extras it carries
        // reach the screen.
        ActivityController<SoftwareManageActivity> controller = Robolectric.buildActivity(SoftwareManageActivity.class, open).setup();
        SoftwareManageActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.listview);
        // The loop polls for up to 10 s of wall time, idling the looper in 100 ms steps. It stops
        // as soon as an adapter is set, and if none is set the assertNotNull below fails.
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        AppListAdapter2 adapter = (AppListAdapter2) list.getAdapter();
        assertNotNull(adapter);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(((AppInfo) adapter.getItem(i)).getAppName()).append(' ');
        }
        // The expected order Big (300 MB), Mid (50 MB), Small (2 MB) is descending codeBytes. The
        // trailing space comes from appending one after every name.
        assertEquals("Big Mid Small ", rows.toString());
        assertEquals("Installed Apps: 3", text(screen, R.id.tvInstApps));
        // The number and its unit sit in separate TextViews, so they are joined before comparing.
        assertEquals("352.0 MB", text(screen, R.id.textCounterSftwr) + text(screen, R.id.tv_suffix));

        // Idling again lets the ListView lay out its row views before the first row is read.
        ShadowLooper.idleMainLooper();
        View firstRow = list.getChildAt(0);
        assertEquals("Big", ((TextView) firstRow.findViewById(R.id.app_name)).getText().toString());
        firstRow.findViewById(R.id.riple_uninstall).performClick();
        ShadowLooper.idleMainLooper();
        // The uninstall must be started for a result, because the screen refreshes only when that
        // result comes back.
        ShadowActivity.IntentForResult uninstall = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.example.big", uninstall.intent.getDataString());

        // The system uninstaller removes the package and reports success.
        shadowOf(app.getPackageManager()).deletePackage("com.example.big");
        // Deleting the package first means the refresh after RESULT_OK no longer finds it.
        shadowOf(screen).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        assertEquals("Mid", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("Installed Apps: 2", text(screen, R.id.tvInstApps));
        // Without Big, the total is 50 + 2 = 52 MB and Mid moves to the first row.
        assertEquals("52.0 MB", text(screen, R.id.textCounterSftwr) + text(screen, R.id.tv_suffix));
        controller.destroy();
    }

    /** Usage access held as a permission, the app op at its default: the apps are listed all the same. */
    @Test
    public void usageAccessByPermissionListsApps() {
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        shadowOf(app).grantPermissions("android.permission.PACKAGE_USAGE_STATS");
        // Unlike the first test, this one builds the screen straight from the tile's intent
        // without checking its component.
        ActivityController<SoftwareManageActivity> controller = Robolectric.buildActivity(SoftwareManageActivity.class, tapAppManagerTile()).setup();
        ListView list = controller.get().findViewById(R.id.listview);
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(list.getAdapter());
        // Three apps must appear here too, because only the permission grants access while the app
        // op stays at its default.
        assertEquals("Installed Apps: 3", text(controller.get(), R.id.tvInstApps));
        controller.destroy();
    }
}
