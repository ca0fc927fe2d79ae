/*
 * Tests the phone boost screen against a shadowed ActivityManager that reports a memory figure per
 * pid, records each killBackgroundProcesses call and frees a fifth of total RAM per kill. setUp
 * resets PrefsManager, reads the total memory from /proc/meminfo, and sets the available memory to
 * two fifths of it so usage starts at 60 %. It also makes a bindService to CoreService reach a
 * real, created CoreService. Tests install fake packages, open the boost screen from the dashboard
 * tile, and wait in real time while idling the main looper. They then check the listed apps, the
 * kills, the result text and the stored phoneBoostedTime.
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.junk.JunkItem;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.CoreService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MemoryCleanActivity;

import org.junit.After;
import org.junit.Before;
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

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 5: phone boost from the dashboard tile, bound to CoreService; and its one-minute cooldown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.DeviceActivityManager.class, qualifiers = "w360dp-h760dp")
public class PhoneBoostTest {

    /**
     * What a device adds to Robolectric's ActivityManager: a memory figure per process (Robolectric
     * returns null there), every killBackgroundProcesses call, and the memory a stopped app frees.
     */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        /**
         * Static, since Robolectric creates the shadow instances itself; tests reach this state
         * through the class and clear it in setUp.
         */
        static final List<String> killed = new ArrayList<>();
        /**
         * Maps a pid to a kB figure; a pid with no entry reports 2048.
         */
        static final Map<Integer, Integer> privateDirtyKb = new HashMap<>();
        /**
         * The same object passed to setMemoryInfo in setUp, so each kill changes the figure the
         * screen reads next.
         */
        static ActivityManager.MemoryInfo memory;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                out[i] = new Debug.MemoryInfo();
                // The figure is in kB, which is why the third test expects the sum multiplied by
                // 1024.
                out[i].dalvikPrivateDirty = privateDirtyKb.getOrDefault(pids[i], 2048);
            }
            return out;
        }

        @Override
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            // Each kill adds totalMem / 5 to the available memory. Available goes from 40 % to 60
            // %, so usage drops from 60 % to 40 %, giving the "20 %" the first test expects.
            memory.availMem += memory.totalMem / 5;
            // Setting the info again publishes the changed object to later getMemoryInfo calls.
            setMemoryInfo(memory);
            super.killBackgroundProcesses(packageName);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        resetPrefsManager();
        app = RuntimeEnvironment.getApplication();
        DeviceActivityManager.killed.clear();
        DeviceActivityManager.privateDirtyKb.clear();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // The screen reads the total from /proc/meminfo, so the device's memory info agrees with it:
        // 60 % in use.
        Matcher m = Pattern.compile("(\\d+)").matcher(Files.readAllLines(Paths.get("/proc/meminfo")).get(0));
        assertTrue(m.find());
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = Long.parseLong(m.group(1)) * 1024;
        // Two fifths available means 60 % in use. For example, a 10 GB total gives 4 GB available.
        mi.availMem = mi.totalMem / 5 * 2;
        DeviceActivityManager.memory = mi;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // The binder of a real created CoreService is returned for any bind to that component, so
        // the screen's service connection gets this instance.
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        resetPrefsManager();
    }

    @Test
    public void boostFromDashboardStopsOnlyTickedAppsAndShowsResult() throws Exception {
        install("com.example.game", "Game", false);
        install("com.example.chat", "Chat", false);
        // Dialer gets FLAG_SYSTEM, so it should be left out of the list.
        install("com.example.dialer", "Dialer", true);
        MemoryCleanActivity boost = openFromDashboard();
        ListView list = boost.findViewById(R.id.listview);
        // Waits for adapter items and for laid-out rows, because rowOf only searches attached
        // children.
        waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);

        // The system app is pre-selected and so kept out; this app itself is left out too.
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), names(list));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.rl_ram_usage).getVisibility());
        String total = ((TextView) boost.findViewById(R.id.tv_total_ram)).getText().toString();
        assertTrue(total.length() > 0);
        assertTrue(((TextView) boost.findViewById(R.id.tv_used_ram_size)).getText().toString().endsWith(" / " + total));

        // This click unticks Game, which leaves Chat as the only app to stop.
        rowOf(list, "Game").findViewById(R.id.choice_radio).performClick();
        long before = System.currentTimeMillis();
        boost.findViewById(R.id.clear_button).performClick();
        // A non-zero stored boost time shows that the boost has finished.
        waitFor(() -> PrefsManager.getInstance(app).getLong("phoneBoostedTime", 0) != 0);

        assertEquals(Collections.singletonList("com.example.chat"), DeviceActivityManager.killed);
        assertEquals(View.VISIBLE, boost.findViewById(R.id.rl_rocket_anim).getVisibility());
        assertEquals(View.VISIBLE, boost.findViewById(R.id.check_tick).getVisibility());
        // 60 % in use before, 40 % after the stopped app freed a fifth of the RAM.
        assertEquals("20 % of RAM optimised", ((TextView) boost.findViewById(R.id.tv_junk_Cleaned)).getText().toString());
        long boostedTime = PrefsManager.getInstance(app).getLong("phoneBoostedTime", 0);
        // The stored time falls between the click and now.
        assertTrue(boostedTime >= before && boostedTime <= System.currentTimeMillis());
    }

    @Test
    public void secondVisitWithinAMinuteShowsOptimisedWithoutStoppingAnything() throws Exception {
        install("com.example.chat", "Chat", false);
        // The previous boost, 30 s ago, as CleanCountListener stores it.
        PrefsManager.getInstance(app).putLong("phoneBoostedTime", System.currentTimeMillis() - 30_000);
        // 30 s is inside the one-minute cooldown, so the screen should go straight to its result.
        MemoryCleanActivity boost = openFromDashboard();
        waitFor(() -> ((TextView) boost.findViewById(R.id.tv_junk_Cleaned)).getText().toString().equals("Phone Optimised"));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.rl_rocket_anim).getVisibility());
        // No scan ran, so the list is empty, and the private serviceConnection field read by
        // reflection was never bound.
        assertEquals(0, ((ListView) boost.findViewById(R.id.listview)).getCount());
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(ReflectionHelpers.getField(boost, "serviceConnection")));
        assertTrue(DeviceActivityManager.killed.isEmpty());

        // Once the minute is over the next visit scans again.
        PrefsManager.getInstance(app).putLong("phoneBoostedTime", System.currentTimeMillis() - 61_000);
        // 61 s ago is past the minute, so this visit lists the app again, and scanning alone stops
        // nothing.
        MemoryCleanActivity again = openFromDashboard();
        ListView list = again.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(Collections.singletonList("com.example.chat"), names(list));
        assertTrue(DeviceActivityManager.killed.isEmpty());
    }

    @Test
    public void eachAppsMemoryIsReadForItsOwnProcess() throws Exception {
        install("com.example.game", "Game", false);
        install("com.example.chat", "Chat", false);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        // Gives each package a running process with its own pid, matched by process name, which
        // install() sets equal to the package name.
        running.add(new ActivityManager.RunningAppProcessInfo("com.example.game", 4321, null));
        running.add(new ActivityManager.RunningAppProcessInfo("com.example.chat", 4322, null));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
        DeviceActivityManager.privateDirtyKb.put(4321, 5000);
        DeviceActivityManager.privateDirtyKb.put(4322, 3000);

        MemoryCleanActivity boost = openFromDashboard();
        ListView list = boost.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // 5000 + 3000 kB times 1024 gives 8,192,000 bytes, which holds only if each app's memory
        // is read for its own pid.
        assertEquals((5000 + 3000) * 1024L, boost.totalJunkSize);
    }

    private MemoryCleanActivity openFromDashboard() {
        // No launch intent is used here; the activity is built directly and its posted startup
        // work is run before the tile click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rl_phone_boost).performClick();
        // The boost screen is built from the intent the tile click started.
        return Robolectric.buildActivity(MemoryCleanActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private void install(String pkg, String label, boolean system) throws Exception {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = ai.processName = pkg;
        ai.nonLocalizedLabel = label;
        if (system) ai.flags |= ApplicationInfo.FLAG_SYSTEM;
        // sourceDir points at a real small file in the cache dir, so code that reads the app's APK
        // finds a file.
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (FileWriter w = new FileWriter(apk)) {
            w.write(pkg);
        }
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        // Each fake package declares one service named after the package.
        ServiceInfo si = new ServiceInfo();
        si.packageName = pkg;
        si.name = pkg + ".SyncService";
        si.applicationInfo = ai;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        pi.services = new ServiceInfo[]{si};
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads JunkItem.name, the package name, in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((JunkItem) list.getAdapter().getItem(i)).name);
        return out;
    }

    private static View rowOf(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by their visible label, not by package name.
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(label)) return row;
        }
        throw new AssertionError("no row " + label);
    }

    /** Background scans and timers run for real; waits up to 10 s, running the main looper meanwhile. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Background scans and timers run on real threads, so a wall-clock deadline of 10 s is
        // used.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper by 100 ms, so delayed posts fire while the
            // background threads make progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void resetPrefsManager() {
        // Clears the same static instance that JunkCleanTest clears by hand.
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
    }
}
