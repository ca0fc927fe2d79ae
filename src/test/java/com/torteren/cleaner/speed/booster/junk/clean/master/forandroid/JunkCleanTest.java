/*
 * Drives the junk-clean flow end to end under Robolectric. Each test writes real files under
 * external storage, builds the dashboard, taps the junk tile, builds the clean screen from the
 * intent that tap started and waits for the scan's progress bar to go away. Helpers then click
 * every category open, lay the RecyclerView out at a fixed 800 by 6000 size, and read its attached
 * rows back as a title-to-names map or a name-to-check-view map. After the clean button is
 * clicked, the tests check which files are gone and which are kept. The tests also check what the
 * dashboard card shows before and after the minute following a clean.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.RubbishCleanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Job 4: junk clean from the dashboard tile (tall screen, so every row of the tree is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class JunkCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root under which file() writes every fixture, and so the place the scan has to find them.
     */
    private final File root = Environment.getExternalStorageDirectory();

    /** PrefsManager keeps its first SharedPreferences in a static; drop it so no test sees another's prefs. */
    @Before
    @After
    public void forgetPrefs() throws Exception {
        // Setting the static to null makes the next PrefsManager.getInstance call build a fresh
        // manager on this test's application.
        java.lang.reflect.Field instance = PrefsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void tileScansCleansCheckedFilesAndMarksCardCleaned() throws Exception {
        // Sizes are distinct, so each category total can be checked: the two APKs give 300 + 500 =
        // 800 and the logs give 40 + 60.
        File apk1 = file("Download/old.apk", 300), apk2 = file("Download/game.apk", 500);
        File log1 = file("logs/app.log", 40), log2 = file("logs/crash.log", 60);
        File tmp = file("work/data.tmp", 70);
        File cache1 = file("SomeApp/cache/c1.bin", 11), cache2 = file("SomeApp/cache/c2.bin", 13);
        File appCache = file("Android/data/com.example.game/cache/x.bin", 90);
        // The two files have the same name and the same 123 bytes of content in different folders.
        // The tree lists one photo.jpg at 123, and after the clean exactly one of the pair is
        // left.
        File dupA = file("Pictures/photo.jpg", 123), dupB = file("Pictures/copy/photo.jpg", 123);
        // An ordinary document that no category should pick up; every test expects it to survive.
        File keep = file("Documents/notes.txt", 77);

        ActivityController<MainActivity> dashboard = dashboard();
        Activity main = dashboard.get();
        // Before any clean, the card's icon background was created from the baskit drawable, read
        // from its shadow's resource id.
        assertEquals(R.drawable.baskit, shadowOf(main.findViewById(R.id.iv_trash_icon).getBackground()).getCreatedFromResId());
        RubbishCleanActivity screen = openFromTile(main);
        // The dashboard is paused and stopped here, so that restart().resume() later runs its
        // resume-time check of the stored clean time again.
        dashboard.pause().stop();

        expandAll(screen);
        // Worked totals: Clean Junk is 90 + 11 + 13 = 114, with the app cache listed by its
        // package name; Powerful Clean counts one 123-byte copy; Residual Junk is 170; APKs are
        // 800. Names are sorted by tree().
        assertEquals("{Clean Junk " + size(90 + 11 + 13) + "=[c1.bin, c2.bin, com.example.game], Powerful Clean " + size(123)
                + "=[photo.jpg], Residual Junk " + size(40 + 60 + 70) + "=[app.log, crash.log, data.tmp], Delete Obsolete APKs "
                + size(800) + "=[game.apk, old.apk]}", tree(screen).toString());
        Map<String, CheckedTextView> rows = childRows(screen);
        // The app's own cache is a plain row: no check, it opens the app's settings.
        assertEquals(View.GONE, rows.get("com.example.game").getVisibility());
        ((View) rows.get("com.example.game").getParent()).findViewById(R.id.list_item_multicheck).performClick();
        assertEquals("package:com.example.game", shadowOf(app).getNextStartedActivity().getDataString());
        // File rows start checked.
        assertTrue(rows.get("old.apk").isChecked());

        // Unchecking crash.log leaves 800 + 123 + 40 + 70 + 11 + 13 = 1057 bytes selected. That is
        // everything except the 60-byte log and the 90-byte app cache, which cannot be checked.
        rows.get("crash.log").performClick();
        assertFalse(rows.get("crash.log").isChecked());
        // Runs the posted work that updates the selected-size label.
        ShadowLooper.idleMainLooper();
        assertEquals(size(800 + 123 + 40 + 70 + 11 + 13) + " selected", text(screen, R.id.tv_junk_size));

        screen.findViewById(R.id.btn_clean).performClick();
        // Cleaning finishes asynchronously, so the test polls for the cleaned label to become
        // visible.
        waitFor(() -> screen.findViewById(R.id.tv_junk_cleaned).getVisibility() == View.VISIBLE);
        assertEquals(size(800 + 123 + 40 + 70 + 11 + 13) + " cleaned", text(screen, R.id.tv_junk_cleaned));
        for (File gone : new File[]{apk1, apk2, log1, tmp, cache1, cache2}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        // The unchecked log, the app cache that only opens settings, and the unrelated document
        // all remain.
        for (File stays : new File[]{log2, appCache, keep}) {
            assertTrue(stays.getPath(), stays.exists());
        }
        // Exactly one of the two duplicate photos is deleted.
        assertTrue(dupA.exists() != dupB.exists());
        // The clean stored its time within the last minute.
        assertTrue(PrefsManager.getInstance(app).getLong("junkClearedTime", 0) > System.currentTimeMillis() - 60000);

        // Back on the same dashboard: the card shows the clean for a minute, then the junk again.
        dashboard.restart().resume();
        // Right after the clean, the card shows the green done icon and not the junk-found text.
        assertEquals(R.drawable.ic_del_green, shadowOf(main.findViewById(R.id.iv_trash_icon).getBackground()).getCreatedFromResId());
        assertNotEquals("Junk files found", text(main, R.id.tv_junk_found));
        // Moving the stored time back a full 60 s ends the minute, so the next resume shows junk
        // again.
        PrefsManager.getInstance(app).putLong("junkClearedTime", System.currentTimeMillis() - 60000);
        dashboard.pause().resume();
        assertEquals(R.drawable.baskit, shadowOf(main.findViewById(R.id.iv_trash_icon).getBackground()).getCreatedFromResId());
        assertEquals("Junk files found", text(main, R.id.tv_junk_found));
    }

    @Test
    public void emptyStorageShowsEmptyCategoriesAndCleansNothing() throws Exception {
        // Only a non-junk file exists, so every category should total zero bytes with no rows.
        File keep = file("Documents/notes.txt", 77);
        RubbishCleanActivity screen = openFromTile(openDashboard());
        expandAll(screen);
        assertEquals("{Clean Junk " + size(0) + "=[], Powerful Clean " + size(0) + "=[], Residual Junk " + size(0)
                + "=[], Delete Obsolete APKs " + size(0) + "=[]}", tree(screen).toString());
        screen.findViewById(R.id.btn_clean).performClick();
        waitFor(() -> screen.findViewById(R.id.tv_junk_cleaned).getVisibility() == View.VISIBLE);
        // A clean with nothing selected still finishes and reports zero bytes cleaned.
        assertEquals(size(0) + " cleaned", text(screen, R.id.tv_junk_cleaned));
        assertTrue(keep.exists());
    }

    @Test
    public void uncheckedCategoryKeepsAllItsFiles() throws Exception {
        File apk = file("Download/old.apk", 300), log = file("logs/app.log", 40);
        RubbishCleanActivity screen = openFromTile(openDashboard());
        expandAll(screen);
        RecyclerView rv = screen.findViewById(R.id.rv_junk);
        // Finds the APK category header among attached rows and clicks its category checkbox,
        // which unchecks every APK in it.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.list_item_genre_name);
            if (title != null && title.getText().toString().equals("Delete Obsolete APKs")) {
                rv.getChildAt(i).findViewById(R.id.cb_obs).performClick();
            }
        }
        // A fresh layout rebinds the child rows, so they show the category's new check state.
        layout(rv);
        assertFalse(childRows(screen).get("old.apk").isChecked());
        // Only app.log's 40 bytes remain selected.
        assertEquals(size(40) + " selected", text(screen, R.id.tv_junk_size));
        screen.findViewById(R.id.btn_clean).performClick();
        waitFor(() -> screen.findViewById(R.id.tv_junk_cleaned).getVisibility() == View.VISIBLE);
        assertTrue(apk.exists());
        assertFalse(log.exists());
    }

    private Activity openDashboard() {
        return dashboard().get();
    }

    private ActivityController<MainActivity> dashboard() {
        // Permissions are granted before setup, because building MainActivity runs its create and
        // resume immediately.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Starts the dashboard with the package's launch intent, as a launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private RubbishCleanActivity openFromTile(Activity main) throws Exception {
        // Clearing earlier intents makes getNextStartedActivity return the one from the tile
        // click.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.rl_junk_clean).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RubbishCleanActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent carries over any extras the dashboard put in it.
        RubbishCleanActivity screen = Robolectric.buildActivity(RubbishCleanActivity.class, started).setup().get();
        // The scan counts as done once the progress bar is gone.
        waitFor(() -> screen.findViewById(R.id.pb_scan).getVisibility() == View.GONE);
        return screen;
    }

    /** Clicks every category row open. */
    private static void expandAll(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.rv_junk);
        // getItemCount is read again on every pass, because expanding a category inserts its
        // children into the adapter. Positions that land on child rows are skipped by the header
        // check.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Laying out before each lookup makes sure a view holder exists at position i.
            layout(rv);
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.list_item_genre_name) != null) {
                row.performClick();
            }
        }
        layout(rv);
    }

    /** File name (or plain row's text) to the row's check view. */
    private Map<String, CheckedTextView> childRows(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.rv_junk);
        Map<String, CheckedTextView> rows = new LinkedHashMap<>();
        // Only attached children are walked, which is why the tall screen and the fixed layout are
        // needed. A repeated name overwrites the earlier entry.
        for (int i = 0; i < rv.getChildCount(); i++) {
            CheckedTextView name = rv.getChildAt(i).findViewById(R.id.list_item_multicheck_artist_name);
            if (name != null) {
                rows.put(name.getText().toString(), name);
            }
        }
        return rows;
    }

    /** "title size" of each category to its rows' names (sorted, as the scan's order is the file system's). */
    private static Map<String, java.util.List<String>> tree(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.rv_junk);
        Map<String, java.util.List<String>> tree = new LinkedHashMap<>();
        java.util.List<String> names = null;
        // This relies on each header row coming before its children. A child row ahead of any
        // header would add to a null list.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView title = row.findViewById(R.id.list_item_genre_name);
            if (title != null) {
                names = new java.util.ArrayList<>();
                // Each key is the category title plus its total-size text, with the total
                // formatted as on screen.
                tree.put(title.getText() + " " + ((TextView) row.findViewById(R.id.tv_total_size_apks)).getText(), names);
            } else {
                names.add(((TextView) row.findViewById(R.id.list_item_multicheck_artist_name)).getText().toString());
                // Re-sorting after each add keeps the list in name order, independent of the file
                // system's order.
                java.util.Collections.sort(names);
            }
        }
        return tree;
    }

    private static void layout(RecyclerView rv) {
        ShadowLooper.idleMainLooper();
        // Exact 800 by 6000 specs give every row space, so none is recycled out of the child list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 6000);
    }

    private File file(String path, int length) throws IOException {
        File f = new File(root, path);
        // Parent folders are created first, so nested paths such as the app cache path can be
        // written.
        f.getParentFile().mkdirs();
        byte[] data = new byte[length];
        // Each byte is filled with the length cast to byte, so files of equal length have
        // identical content, as the photo duplicates need.
        Arrays.fill(data, (byte) length);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private String size(long bytes) {
        // Formatting through the app context matches the locale and units the screens use.
        return Formatter.formatFileSize(app, bytes);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 s, running the main looper between checks.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One last check turns a timeout into a failure with a message.
        assertTrue("timed out", done.getAsBoolean());
    }
}
