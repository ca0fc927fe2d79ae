/*
 * Robolectric tests of the backup flow over real files. setUp writes sized, timestamped files
 * under storage/emulated/0 in the working directory and registers a media provider with no rows.
 * Each test opens the backup screen from the dashboard, checks or opens a category, and in the
 * list selects images and then deletes or moves them. The list's result is fed back into the
 * backup screen, whose counters are checked. The move tests call pickableFolder to register
 * FolderDocumentsProvider over real folders, and moveTo answers the folder picker with a tree URI
 * for the chosen folder. waitFor and row let the tests step the looper and reach RecyclerView
 * rows.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.BackUpMobileDataActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.GenericBackupActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.SmoothCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    // BackUpMobileDataActivity walks "storage/emulated/0/" relative to the working directory.
    private final File top = new File("storage");
    private final File root = new File(top, "emulated/0");
    private Application app;
    /**
     * The three image files are kept so tests can check which ones a delete or move removed.
     */
    private File img1, img2, img3;

    @Before
    public void setUp() throws IOException {
        // PrefsManager keeps the first test's preferences in a static, and RxBus its subscribers.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(RxBus.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing first keeps files from an earlier, aborted run out of the counts.
        deleteAll(top);
        // Expected totals: Download is 1500 + 2500 = 4000 bytes and Images is 1000 + 2000 + 3000 =
        // 6000 bytes. notes.txt counts in none of the checked categories; the document count stays
        // at 1.
        file("Download/setup.bin", 1500, 1);
        file("Download/report.pdf", 2500, 2);
        img1 = file("DCIM/Camera/one.jpg", 1000, 3);
        img2 = file("DCIM/two.PNG", 2000, 4);
        img3 = file("Pictures/three.gif", 3000, 5);
        file("Movies/clip.mp4", 4000, 6);
        file("Music/song.mp3", 5000, 7);
        file("Documents/notes.docx", 6000, 8);
        file("notes.txt", 700, 9);
        // A device has a media provider; this one holds no rows for the test's files.
        ShadowContentResolver.registerProviderInternal("media", new NoRowsMediaProvider());
    }

    @After
    public void tearDown() {
        deleteAll(top);
        // The move's copy step makes an (empty) folder named after each file in the working directory.
        for (String name : new String[]{"one.jpg", "two.PNG", "three.gif"}) new File(name).delete();
    }

    @Test
    public void scanSelectTwoImagesDeleteUpdatesTotals() {
        BackUpMobileDataActivity backup = openBackupFromDashboard();
        assertEquals("2", text(backup, R.id.total_download));
        assertEquals("4 KB", text(backup, R.id.tv_download_size));
        assertEquals("3", text(backup, R.id.total_images));
        assertEquals("6 KB", text(backup, R.id.tv_images_size));
        assertEquals("1", text(backup, R.id.total_videos));
        assertEquals("4 KB", text(backup, R.id.tv_videos_size));
        assertEquals("1", text(backup, R.id.total_audio));
        assertEquals("5 KB", text(backup, R.id.tv_audio_size));
        assertEquals("1", text(backup, R.id.total_document));
        assertEquals("6 KB", text(backup, R.id.tv_document_size));
        assertEquals("25 KB", text(backup, R.id.textCounter) + text(backup, R.id.sufix));

        Intent open = openCategory(backup, R.id.rl_images);
        ActivityController<GenericBackupActivity> screen = Robolectric.buildActivity(GenericBackupActivity.class, open).setup();
        GenericBackupActivity list = screen.get();
        assertEquals("3 images (6 KB)", text(list, R.id.tv_fb_total_size));
        // Newest first: three.gif, two.PNG, one.jpg. Tick the first and the last.
        clickRow(list, R.id.listview_fb_img, 0);
        clickRow(list, R.id.listview_fb_img, 2);
        assertEquals("2 Selected", text(list, R.id.tv_item_selected));
        assertEquals("Size 4 KB", text(list, R.id.tv_fb_total_size));
        list.findViewById(R.id.delBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete ends by finishing the list, so waitFor returns only after it has run.
        waitFor(list::isFinishing);

        assertFalse(img1.exists());
        assertTrue(img2.exists());
        assertFalse(img3.exists());
        Intent result = shadowOf(list).getResultIntent();
        // The result carries the bytes freed, 4000, under "result" and the number of files, 2,
        // under "selectedsize".
        assertEquals(4000L, result.getLongExtra("result", 0));
        assertEquals(2, result.getIntExtra("selectedsize", 0));
        // Passing the list's result code and intent to the backup screen stands for the return
        // from startActivityForResult.
        shadowOf(backup).receiveResult(open, shadowOf(list).getResultCode(), result);
        assertEquals("1", text(backup, R.id.total_images));
        assertEquals("2 KB", text(backup, R.id.tv_images_size));
        assertEquals("Cleaned Space: 4 KB", text(backup, R.id.tv_selected_junk));
        // Removing 4000 bytes takes the total from 25 KB to 21 KB, and only two.PNG (2000 bytes)
        // is left among the images.
        assertEquals("21 KB", text(backup, R.id.textCounter) + text(backup, R.id.sufix));
        // Once the closed list is destroyed, none of its rows listens on the bus any more.
        screen.pause().stop().destroy();
        // The observable is cast to its Subject so the test can ask whether any subscriber is left
        // after the list is destroyed.
        assertFalse(((io.reactivex.subjects.Subject<Object>) RxBus.getInstance().toObservable()).hasObservers());
    }

    @Test
    public void selectAllAndMoveToPickedFolder() throws Exception {
        File picked = pickableFolder(app);

        BackUpMobileDataActivity backup = openBackupFromDashboard();
        Intent open = openCategory(backup, R.id.rl_images);
        GenericBackupActivity list = Robolectric.buildActivity(GenericBackupActivity.class, open).setup().get();
        list.findViewById(R.id.cb_select_all).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3 Selected", text(list, R.id.tv_item_selected));
        // The last row being checked shows that select-all ticks the rows themselves, not only the
        // counter.
        assertTrue(((SmoothCheckBox) row(list, R.id.listview_fb_img, 2).findViewById(R.id.checkbox)).isChecked());
        moveTo(list, picked);

        // The images are moved into a subfolder of the picked folder, named from the images title
        // string plus " backup".
        File moved = new File(picked, app.getString(R.string.images_backup_title) + " backup");
        assertEquals(3000, new File(moved, "three.gif").length());
        assertEquals(2000, new File(moved, "two.PNG").length());
        assertEquals(1000, new File(moved, "one.jpg").length());
        assertFalse(img1.exists() || img2.exists() || img3.exists());
        shadowOf(backup).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // With every image moved, the count is 0 and "Cleaned Space" covers all 6000 bytes.
        assertEquals("0", text(backup, R.id.total_images));
        assertEquals("0 Bytes", text(backup, R.id.tv_images_size));
        assertEquals("Cleaned Space: 6 KB", text(backup, R.id.tv_selected_junk));
    }

    @Test
    public void moveKeepsTheFileWhoseCopyFails() throws Exception {
        File picked = pickableFolder(app);
        // A second one.jpg, in another folder: the backup folder takes no second document of that name.
        File other = file("Pictures/one.jpg", 500, 0);

        BackUpMobileDataActivity backup = openBackupFromDashboard();
        Intent open = openCategory(backup, R.id.rl_images);
        GenericBackupActivity list = Robolectric.buildActivity(GenericBackupActivity.class, open).setup().get();
        list.findViewById(R.id.cb_select_all).performClick();
        moveTo(list, picked);

        File moved = new File(picked, app.getString(R.string.images_backup_title) + " backup");
        assertEquals(1000, new File(moved, "one.jpg").length());
        assertFalse(img1.exists() || img2.exists() || img3.exists());
        assertTrue(other.exists());
        shadowOf(backup).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // One image, the uncopied file, remains, and the cleaned space counts only the three moved
        // files, 6000 bytes.
        assertEquals("1", text(backup, R.id.total_images));
        assertEquals("Cleaned Space: 6 KB", text(backup, R.id.tv_selected_junk));
    }

    @Test
    public void emptyCategoryShowsEmptyAndOpensNoList() {
        BackUpMobileDataActivity backup = openBackupFromDashboard();
        assertEquals("0", text(backup, R.id.total_apps));
        assertEquals("0 Bytes", text(backup, R.id.tv_apps_size));
        backup.findViewById(R.id.rl_apps).performClick();
        // An empty category shows a dialog instead of starting the list.
        assertNull(shadowOf(backup).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("No Apps found in this device.", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Three seconds of looper time let the dashboard finish starting. After the click, the method
     * waits until the scan shows textCounter and then idles two more seconds for the remaining
     * updates.
     */
    private BackUpMobileDataActivity openBackupFromDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        main.findViewById(R.id.rl_back_up).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BackUpMobileDataActivity.class.getName(), started.getComponent().getClassName());
        BackUpMobileDataActivity backup = Robolectric.buildActivity(BackUpMobileDataActivity.class, started).setup().get();
        waitFor(() -> backup.findViewById(R.id.textCounter).getVisibility() == android.view.View.VISIBLE);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return backup;
    }

    /** A device whose storage is a memory card (Robolectric lists one volume for the app); its Backups folder is what the picker returns. */
    static File pickableFolder(Application app) {
        // The volume is marked removable and given 100000 blocks with 50000 free. mkdirs returns
        // false if Backups already exists, so the assertion requires a fresh folder.
        ShadowEnvironment.setExternalStorageRemovable(app.getExternalFilesDir(null), true);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File picked = new File(Environment.getExternalStorageDirectory(), "Backups");
        assertTrue(picked.mkdirs());
        ProviderInfo info = new ProviderInfo();
        info.authority = DOCUMENTS;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        FolderDocumentsProvider documents = new FolderDocumentsProvider();
        // DocumentsProvider.attachInfo throws unless the provider is exported, grants URI
        // permissions and is guarded by MANAGE_DOCUMENTS for reading and writing, which is why all
        // four fields are set.
        documents.attachInfo(app, info);
        // Registering under the external storage authority makes tree URIs built with DOCUMENTS
        // resolve to this provider.
        ShadowContentResolver.registerProviderInternal(DOCUMENTS, documents);
        return picked;
    }

    private static final String DOCUMENTS = "com.android.externalstorage.documents";

    /** Taps move, picks the folder and waits for the move to close the list. */
    static void moveTo(Activity list, File picked) {
        list.findViewById(R.id.moveBtn).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // The tree document id is the folder's path, which matches how FolderDocumentsProvider
        // names documents.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildTreeDocumentUri(DOCUMENTS, picked.getPath())));
        waitFor(list::isFinishing);
    }

    private static Intent openCategory(BackUpMobileDataActivity backup, int tile) {
        backup.findViewById(tile).performClick();
        Intent open = shadowOf(backup).getNextStartedActivity();
        assertEquals(GenericBackupActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    private static void clickRow(Activity activity, int list, int position) {
        row(activity, list, position).findViewById(R.id.root).performClick();
    }

    /**
     * Measuring and laying out the RecyclerView at 1000x2000 makes it bind view holders. A
     * position that is not bound returns null, and the call on itemView then throws.
     */
    static android.view.View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        // Runs of whitespace, line breaks included, become single spaces so multi-line texts
        // compare as one line.
        return ((TextView) activity.findViewById(id)).getText().toString().replaceAll("\\s+", " ");
    }

    /**
     * The wait lasts at most 200 rounds of idling and a 50 ms sleep, about 10 s. A last idle and
     * check follow, and they fail with "timed out".
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * setLength gives the file exactly size bytes. The modification time is a fixed base plus age
     * minutes, so a larger age is newer; for example, age 5 sorts before age 3.
     */
    private File file(String path, int size, int age) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(size);
        }
        f.setLastModified(1_600_000_000_000L + age * 60_000L);
        return f;
    }

    /**
     * listFiles returns null for a plain file or a missing path, so the recursion stops there and
     * only delete runs.
     */
    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteAll(c);
        }
        f.delete();
    }

    /** A media provider with no rows, so deleting by path matches nothing. */
    public static class NoRowsMediaProvider extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The cursor has no rows but keeps the requested columns; a null projection gets no
         * columns.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p == null ? new String[0] : p); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's storage documents provider, over plain folders: a document id is the file's path. */
    public static class FolderDocumentsProvider extends DocumentsProvider {
        @Override public boolean onCreate() { return true; }

        @Override public Cursor queryRoots(String[] projection) { return new MatrixCursor(projection); }

        /**
         * The document id is taken as a file path, and its single row describes that file.
         */
        @Override public Cursor queryDocument(String id, String[] projection) {
            MatrixCursor cursor = new MatrixCursor(projection);
            row(cursor, new File(id));
            return cursor;
        }

        @Override public Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            File[] children = new File(parent).listFiles();
            if (children != null) {
                for (File child : children) row(cursor, child);
            }
            return cursor;
        }

        /**
         * The mode string, such as "r" or "rw", is parsed into the flags ParcelFileDescriptor.open
         * expects.
         */
        @Override public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(id), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * mkdir and createNewFile both return false when the name already exists, and that is
         * turned into FileNotFoundException. This is how a second one.jpg fails to copy. The new
         * file's path is returned as its document id.
         */
        @Override public String createDocument(String parent, String mimeType, String name) throws FileNotFoundException {
            File f = new File(parent, name);
            try {
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType) ? !f.mkdir() : !f.createNewFile()) {
                    throw new FileNotFoundException(f.getPath());
                }
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return f.getPath();
        }

        @Override public boolean isChildDocument(String parent, String child) {
            // The trailing "/" keeps a sibling such as "Backups2" from counting as a child of
            // "Backups".
            return child.startsWith(parent + "/");
        }

        /**
         * Each row has a path id, a name, a folder or binary type and a size.
         * MatrixCursor.RowBuilder.add ignores columns the caller did not request.
         */
        private static void row(MatrixCursor cursor, File f) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, f.getPath());
            row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, f.getName());
            row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, f.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream");
            row.add(DocumentsContract.Document.COLUMN_SIZE, f.length());
        }
    }
}
