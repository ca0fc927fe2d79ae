/*
 * Robolectric test of the app lock list reached from the dashboard. It installs fake packages into
 * the shadow package manager, opens HomeActivity through the tile's intent, waits for the
 * background loader to fill the RecyclerView, then reads rows through their view holders. Locking
 * is checked end to end: switch presses are written to shared preferences, and reopening the
 * screen must read them back as checked rows.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.AppListAdapter;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.HomeActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /** PrefsManager keeps the first test's preferences in a static. */
    @org.junit.Before
    public void freshPrefs() {
        // Clearing the cached instance makes PrefsManager reopen preferences from this test's
        // application.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager.class, "instance", null);
    }

    @Test
    public void dashboardTileListsLaunchableAppsSortedAndSwitchesLockAndUnlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        // Package order (one, three, two, zero) differs from the name order the list must show.
        install(spm, "com.example.one", "Cherry", true);
        // apple is lower case on purpose: a case-sensitive sort would put it after Cherry, so the
        // expected order apple, Banana, Cherry shows the list sorts ignoring case.
        install(spm, "com.example.two", "apple", true);
        install(spm, "com.example.zero", "Aardvark", false);
        install(spm, "com.example.three", "Banana", true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rl_app_lock).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<HomeActivity> home = open(open);
        assertEquals("All Applications", home.get().getSupportActionBar().getTitle().toString());
        assertEquals("All Applications", ((Toolbar) home.get().findViewById(R.id.toolbar)).getTitle().toString());
        // The app's own launcher entry is listed too; the one without a launcher entry is not.
        assertEquals("apple,Banana,Cherry," + app.getString(R.string.app_name) + ",", rows(home, false));
        // Nothing is locked yet, so no switch is on.
        assertEquals("", rows(home, true));
        // The row shows its app's icon, set as the view's background, with nothing drawn over it.
        assertNotNull(row(home, 0).icon.getBackground());
        assertNull(row(home, 0).icon.getDrawable());

        row(home, 0).switchView.performClick();   // apple: the switch itself
        row(home, 2).card.performClick();         // Cherry: a tap on the card goes through the switch
        // The locked packages are stored as a JSON array in click order, apple's package first.
        assertEquals("[\"com.example.two\",\"com.example.one\"]",
                app.getSharedPreferences("MyPreferences", 0).getString("locked_app", null));
        // Destroying and reopening the screen shows the lock state comes from storage, not from
        // the old adapter.
        home.pause().stop().destroy();

        home = open(open);
        assertEquals("apple,Cherry,", rows(home, true));
        row(home, 0).switchView.performClick();   // unlock apple
        home.pause().stop().destroy();

        home = open(open);
        assertEquals("Cherry,", rows(home, true));
        // Unlocking changes only the switches; the full list and its order stay the same.
        assertEquals("apple,Banana,Cherry," + app.getString(R.string.app_name) + ",", rows(home, false));
    }

    private static void install(ShadowPackageManager spm, String pkg, String label, boolean launcher) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // nonLocalizedLabel becomes the app name the list shows and sorts by.
        pi.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(pi);
        // Registers an activity answering the MAIN action with the LAUNCHER category, the entry
        // the list requires.
        if (launcher) {
            ComponentName c = new ComponentName(pkg, pkg + ".Main");
            spm.addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            spm.addIntentFilterForActivity(c, f);
        }
    }

    /** Opens the list and waits (up to 30 s) for AppListLoader to fill it. */
    private static ActivityController<HomeActivity> open(Intent intent) throws InterruptedException {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        RecyclerView rv = c.get().findViewById(R.id.my_recycler_view);
        long end = System.currentTimeMillis() + 30000;   // bounded: the loader runs on AsyncTask's thread
        // Polls every 10 ms; idling the main looper lets the loader's result, delivered on the
        // main thread, reach the adapter.
        while (rv.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // One more idle lets the RecyclerView lay out the rows just added, so their view holders
        // exist.
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static AppListAdapter.AppViewHolder row(ActivityController<HomeActivity> c, int i) {
        RecyclerView rv = c.get().findViewById(R.id.my_recycler_view);
        // Returns null for a row that is not laid out, such as one off screen; the assert turns
        // that into a clear failure.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        assertNotNull(h);
        return (AppListAdapter.AppViewHolder) h;
    }

    /** Names of the rows shown, in order; only the rows whose switch is on when lockedOnly. */
    private static String rows(ActivityController<HomeActivity> c, boolean lockedOnly) {
        RecyclerView rv = c.get().findViewById(R.id.my_recycler_view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each name is followed by a comma, the last included, so an empty list gives an empty
            // string.
            if (!lockedOnly || row(c, i).switchView.isChecked()) out.append(row(c, i).appName.getText()).append(',');
        }
        return out.toString();
    }
}
