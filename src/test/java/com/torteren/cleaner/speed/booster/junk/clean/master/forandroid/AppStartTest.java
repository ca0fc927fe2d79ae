/*
 * A single Robolectric test launches the dashboard the way the launcher does, with fixed memory
 * and disk figures supplied through shadows. It waits for the animated gauges, prints every
 * visible text on the screen and in the posted notifications, and then checks both gauges. It also
 * checks the ongoing RAM notification's progress, its total-RAM figure and its click handlers.
 * freshPrefs clears PrefsManager's static instance around the test so no preferences leak in or
 * out.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The method runs both before and after the test, setting the static instance field to null
     * through reflection.
     */
    @Before
    @After
    public void freshPrefs() throws Exception {
        java.lang.reflect.Field f = com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager.class
                .getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void launcherShowsDashboardAndRamNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device: 8 GB RAM with 2 GB available (75 % used); 1000 data blocks with 500 available.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 8L << 30 is 8 GiB and 2L << 30 is 2 GiB, so (8 - 2) / 8 = 75 % of RAM is used.
        mi.totalMem = 8L << 30;
        mi.availMem = 2L << 30;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // 1000 blocks with 500 free and 500 available make the data partition 50 % used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        // A null here means the manifest declares no launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Three seconds of looper time let the dashboard's delayed startup tasks run.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        TextView ram = activity.findViewById(R.id.tv_ram_perc), storage = activity.findViewById(R.id.tv_storage_perc);
        ProgressBar ramBar = activity.findViewById(R.id.progress_ram), storageBar = activity.findViewById(R.id.pr_storage);
        // The gauges are animated by timer threads posting to the main looper: wait for their final values.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !(ram.getText().toString().equals("75") && storage.getText().toString().equals("50")
                && ramBar.getProgress() == 75 && storageBar.getProgress() == 50); ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The dump is printed only to help read failures; nothing asserts on it.
        StringBuilder out = new StringBuilder("Screen:\n");
        texts(activity.getWindow().getDecorView(), out);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            out.append("Notification (channel ").append(n.getChannelId()).append("):\n");
            // A RemoteViews has to be inflated into a real parent before its texts can be read.
            if (n.contentView != null) texts(n.contentView.apply(app, new FrameLayout(app)), out);
        }
        System.out.println(out);
        assertEquals("75", ram.getText().toString());
        assertEquals(75, ramBar.getProgress());
        assertEquals("50", storage.getText().toString());
        assertEquals(50, storageBar.getProgress());
        assertEquals("Junk files found", ((TextView) activity.findViewById(R.id.tv_junk_found)).getText().toString());

        // The RAM notification is posted with id 1, and it must stay ongoing.
        Notification n = Shadows.shadowOf(nm).getNotification(1);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View push = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(75, ((ProgressBar) push.findViewById(R.id.progressBar)).getProgress());
        // Total RAM as /proc/meminfo reports it (kB), in the unit the notification names.
        String line;
        // The expected total comes from the test machine's own /proc/meminfo, not from the 8 GiB
        // MemoryInfo set above, so the notification must report that file's figure.
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            line = r.readLine();
        }
        // Every run of non-digits is removed, leaving the kB count; for example "MemTotal:
        // 16318412 kB" becomes 16318412.
        double kb = Double.parseDouble(line.replaceAll("\\D+", ""));
        String unit = ((TextView) push.findViewById(R.id.tv_total_cal)).getText().toString();
        // The shown value is converted back to kB; a decimal comma is swapped for a point so
        // parseDouble accepts it. For example, "15.6" with unit GB gives 15.6 × 1,048,576 ≈
        // 16,357,786 kB.
        double shown = Double.parseDouble(((TextView) push.findViewById(R.id.tv_ram_used)).getText().toString().replace(',', '.'))
                * (unit.equals("TB") ? 1 << 30 : unit.equals("GB") ? 1 << 20 : unit.equals("MB") ? 1 << 10 : 1);
        // A 1 % tolerance absorbs the rounding of the displayed number.
        assertEquals(kb, shown, kb * 0.01);
        for (int id : new int[]{R.id.rl_icon, R.id.rl_junk_clean, R.id.rl_ram_clean, R.id.rl_battery_opt,
                R.id.rl_flashlight, R.id.cross}) {
            assertTrue(push.findViewById(id).hasOnClickListeners());
        }
    }

    /**
     * The walk is depth-first, and an invisible view is skipped together with its whole subtree.
     * Any TextView subclass with non-empty text, buttons included, adds one indented line.
     */
    static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
