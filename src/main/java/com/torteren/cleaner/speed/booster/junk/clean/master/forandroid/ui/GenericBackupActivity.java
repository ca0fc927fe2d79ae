/*
 * Shows the download backup files saved under the "DownloadBackupList" preference as a
 * three-column grid, lets the user pick some, and then moves them into a folder the user chooses
 * or deletes them. initViews reads the intent extras and the saved list, starts thumbnail loading
 * and wires the controls. The select-all box and the holder listener fill selectedGroups and
 * selectedSize. The move button goes through the system folder picker into onActivityResult and
 * MoveFilesTask, and the delete button goes through a confirm dialog into DeleteFilesTask. The
 * volatile cancelled flag and the "isMoveBackupButtonClicked" preference are shared by the tasks,
 * copyFile, the back key and the cancel dialog.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.documentfile.provider.DocumentFile;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.DownloadBackupAdapter;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.DownloadBackupHolder;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.AutoSelectEvent;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.ToggleEvent;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledGroup;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledIcon;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.Metric;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.SmoothCheckBox;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.DialogUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageInfoUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StoragePathUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.formatters.CounterFormatter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GenericBackupActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SmoothCheckBox selectAllCheckBox;
    private ImageView progressCircle;
    private ImageView backButton;
    private RelativeLayout progressLayout;

    private Button moveButton;
    private Button deleteButton;
    private TextView progressTitleText;
    private TextView progressFileText;
    private TextView totalSizeText;
    private TextView selectedCountText;
    private TextView titleText;
    private DownloadBackupAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Each task is created only when its work starts, so any of them can still be null when a
     * teardown path checks it.
     */
    private LoadThumbnailsTask        loadThumbnailsTask;
    private MoveFilesTask             moveFilesTask;
    private DeleteFilesTask           deleteFilesTask;

    /**
     * Set again by showSelectedSize and showTotalSize each time either one runs. It holds the
     * value and unit of the last size shown.
     */
    private Metric                    sizeMetric;
    private CounterFormatter          counterFormatter;
    /**
     * Comes from the "DownloadBackupSize" extra. It is shown while nothing is selected, and
     * select-all copies it into selectedSize instead of adding up the file sizes.
     */
    private long                      totalSize            = 0;
    /**
     * Comes from the "DownloadBackup" extra. It is the screen title, the prefix of the target
     * folder name, and the "activity" extra in the result intent.
     */
    private String                    backupTitle          = "";
    /**
     * Holds which branch the next click on the select-all box takes. Only that click handler
     * changes it.
     */
    private boolean                   allSelected          = false;
    /**
     * Bytes in the current selection. The holder listener adds or subtracts each file's size, and
     * MoveFilesTask compares it with availableSpace before copying anything.
     */
    private long                      selectedSize         = 0;
    /**
     * Written on the UI thread and read by the worker threads in the tasks and in copyFile, so
     * volatile makes a write seen at the next check. Nothing in this class sets it back to false.
     */
    private volatile boolean          cancelled            = false;
    /**
     * Reset in each task's onPreExecute. It grows by one file's size, and processedCount by one,
     * for each file that is actually removed, and both go into the result intent.
     */
    private long                      processedSize        = 0;
    private int                       processedCount       = 0;
    /**
     * Free bytes on primary external storage, set in initViews only when at least one storage path
     * is found. Otherwise it stays 0, and the space check in MoveFilesTask never passes.
     */
    private double                    availableSpace       = 0;
    /**
     * Holds the last path that StoragePathUtils returns. The move button only checks that it is
     * non-empty; the copy goes to the picked document tree, not to this path.
     */
    private String                    storagePath          = "";
    /**
     * Set to the picked tree in onActivityResult. MoveFilesTask then replaces it with the backup
     * subfolder, or with null if that folder cannot be made.
     */
    private DocumentFile                targetFolder;
    /**
     * Created only by showCancelDialog. Both tasks dismiss it when they finish, so a dialog left
     * open during the work closes too.
     */
    AlertDialog                       cancelDialog;
    /**
     * Backs the adapter, so a thumbnail's index in this list is also its grid position.
     */
    private ArrayList<LabeledIcon>    items                = null;
    /**
     * The list that gets edited: entries are removed as files are moved or deleted and then saved
     * back under the same preference key. Its size is the count in showTotalSize and the target
     * for "all selected".
     */
    private ArrayList<LabeledIcon>    backupItems          = null;
    /**
     * Holds one group per chosen file, with the file path as its title. ArrayList.remove finds a
     * group by equals, so deselecting with a freshly built group depends on LabeledGroup's
     * equality.
     */
    private ArrayList<LabeledGroup>   selectedGroups       = null;
    private Disposable eventSubscription;

    // Closes the screen when an AutoSelectEvent arrives on the bus
    private void onBusEvent(Object o) {
        if (o instanceof AutoSelectEvent) {
            // Setting the flag first makes a copy loop already running stop at its next chunk,
            // before the tasks are cancelled and the screen closes.
            cancelled = true;

            if (eventSubscription != null && !eventSubscription.isDisposed()) {
                eventSubscription.dispose();
            }

            if (moveFilesTask != null) {
                moveFilesTask.cancel(true);
            }

            if (deleteFilesTask != null) {
                deleteFilesTask.cancel(true);
            }

            if (loadThumbnailsTask != null) {
                loadThumbnailsTask.cancel(true);
            }

            stopProgressAnimation();
            finish();
        }
    }

    /**
     * Runs on a worker thread and publishes an (index, bitmap) pair for each video or APK file in
     * the list. Files of any other type get no thumbnail from this task.
     */
    private class LoadThumbnailsTask extends AsyncTask<List<LabeledIcon>, Object[], Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(List<LabeledIcon>... lists) {
            // The list passed is items from initViews, so the index published for each file
            // matches its adapter position.
            List<LabeledIcon> labeledIcons = lists[0];

            if (!labeledIcons.isEmpty()) {
                for (int i = 0; i < labeledIcons.size(); i++) {

                    // Checked before each file, so a cancel takes effect between files, never in
                    // the middle of building one bitmap.
                    if (isCancelled()) {
                        return null;
                    } else {
                        LabeledIcon labeledIcon = labeledIcons.get(i);
                        File file = new File(labeledIcon.getLabel());
                        // The name is lowercased first, so "CLIP.MP4" matches ".mp4" as well.
                        if (file.getName().toLowerCase().endsWith(".mkv") || file.getName().toLowerCase().endsWith(
                                ".flv") || file.getName().toLowerCase().endsWith(".avi") || file.getName().toLowerCase().endsWith(
                                ".mov") || file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(
                                ".mpg") || file.getName().toLowerCase().endsWith(".wmv") || file.getName().toLowerCase().endsWith(
                                ".3gp") || file.getName().toLowerCase().endsWith(".asf")) {
                            // createVideoThumbnail returns null for a file it cannot decode, and
                            // that null is published and set as the icon all the same.
                            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            publishProgress(new Object[]{i, thumb});

                        } else if (file.getName().toLowerCase().endsWith(".apk")) {
                            String apkPath = file.getPath();
                            Drawable icon;
                            Bitmap thumb;

                            PackageManager packageManager = getPackageManager();
                            // Reads the archive's manifest without installing it; flag 0 asks for
                            // no extra sections.
                            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
                            if (packageInfo != null) {
                                final ApplicationInfo appInfo = packageInfo.applicationInfo;
                                // Pointing both source paths at the archive lets loadIcon load the
                                // icon resource from the APK file itself rather than from an
                                // installed package.
                                appInfo.sourceDir = apkPath;
                                appInfo.publicSourceDir = apkPath;
                                icon = appInfo.loadIcon(packageManager);
                            } else {
                                icon = null;
                            }

                            if (icon != null) {
                                // The icon's bounds are set to the whole canvas, so any icon size
                                // is scaled into this 80×80 bitmap.
                                thumb = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(thumb);
                                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                icon.draw(canvas);
                            } else {
                                // Used when the archive cannot be parsed or gives no icon, so
                                // every APK still gets an image.
                                thumb = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
                            }

                            publishProgress(new Object[]{i, thumb});

                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[]... values) {
            // Runs on the UI thread. The range check skips any index outside items before the icon
            // is set and that one row is refreshed.
            Object[] arr = values[0];
            int i = (int) arr[0];
            Bitmap thumb = (Bitmap) arr[1];
            if (i >= 0 && i < items.size()) {
                items.get(i).setIcon(thumb);
                adapter.notifyItemChanged(i);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Copies each selected file into a "<title> backup" subfolder of the picked tree. It deletes
     * the source and its MediaStore row only after a whole copy, and saves the shrunken list after
     * each file.
     */
    private class MoveFilesTask extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before any work. It shows the overlay, locks every selection
            // control and zeroes the counters for this run.
            progressLayout.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            moveButton.setEnabled(false);
            selectAllCheckBox.setEnabled(false);
            processedSize = 0;
            processedCount = 0;
            progressTitleText.setText(getString(R.string.move_text));
            startProgressAnimation();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Needs free space strictly greater than the selected bytes. For example, 500 MB free
            // and 500 MB selected does nothing, and onPostExecute still closes the screen.
            if (availableSpace > selectedSize && selectedGroups.size() > 0) {

                // The folder name is the title plus " backup". A non-null result from findFile is used,
                // otherwise createDirectory with the same name is used; a null from either leads to the toast
                // below.
                DocumentFile existingFolder = targetFolder.findFile(backupTitle + " backup");
                if (existingFolder == null) {
                    targetFolder = targetFolder.createDirectory(backupTitle + " backup");
                } else {
                    targetFolder = existingFolder;
                }
                if (targetFolder != null) {
                    // selectedGroups is read here on the worker thread while the UI controls that
                    // change it are disabled by onPreExecute.
                    for (int i = 0; i < selectedGroups.size(); i++) {

                        if (isCancelled()) {
                            cancelled = true;
                            return null;
                        } else {

                            // A group's title is the file's full path; the copy input is that path
                            // plus an empty string.
                            File file = new File(selectedGroups.get(i).getTitle());
                            long filesize = file.length();
                            publishProgress(new String[]{file.getName()});
                            // The file's name is also used as the display name of the new document
                            // in the target folder.
                            boolean copied = copyFile(file.getPath(), "", file.getName(), targetFolder);
                            // The source is removed only after a whole copy: copyFile reports a
                            // failed copy, and stops early once cancelled is set, which this check
                            // catches.
                            if (copied && !cancelled) {
                                if (file.exists()) {
                                    // The source is removed only if its entry was still in
                                    // backupItems. Otherwise the copy stays in the target, the
                                    // source is kept, and the counters do not change.
                                    if (backupItems.remove(selectedGroups.get(i).getEntry())) {
                                        // Remove the MediaStore entry, then the file itself
                                        ContentResolver contentResolver = getContentResolver();
                                        String filePath;
                                        try {
                                            // Canonical form is tried first so the DATA match
                                            // works when the stored path and the real path differ
                                            // by links or ".." parts.
                                            filePath = file.getCanonicalPath();
                                        } catch (IOException e) {
                                            filePath = file.getAbsolutePath();
                                        }

                                        Uri fileUri = MediaStore.Files.getContentUri("external");
                                        int rowsDeleted = contentResolver.delete(fileUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath});

                                        // A second delete runs only when the first matched no row
                                        // and the absolute form is a different string. For
                                        // example, a canonical "/storage/emulated/0/x" against an
                                        // absolute "/sdcard/x" gets a second try.
                                        if (rowsDeleted == 0) {
                                            String absoluteFilePath = file.getAbsolutePath();
                                            if (!absoluteFilePath.equals(filePath)) {
                                                contentResolver.delete(fileUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absoluteFilePath});
                                            }
                                        }
                                        if (file.exists()) {
                                            file.delete();
                                        }

                                        processedSize = processedSize + filesize;
                                        processedCount = processedCount + 1;
                                        // Saved after every file, so a cancel midway leaves the
                                        // stored list in step with what was removed.
                                        PrefsManager.getInstance(GenericBackupActivity.this).putObjectList("DownloadBackupList", backupItems);
                                        Intent intent = new Intent();
                                        intent.putExtra("result", processedSize);
                                        intent.putExtra("selectedsize", processedCount);
                                        intent.putExtra("activity", backupTitle);
                                        // Each file replaces the result with running totals, so
                                        // the caller sees the totals of the last file removed. The
                                        // "selectedsize" key carries the count, not bytes.
                                        setResult(Activity.RESULT_OK, intent);

                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A toast needs the UI thread, and doInBackground runs on a worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "Cannot move files", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask skips this method for a cancelled task, so it runs only when the loop ends
            // on its own or the space check fails.
            progressLayout.setVisibility(View.GONE);
            // The flag is cleared before onBackPressed so that call closes the screen instead of
            // asking to cancel.
            PrefsManager.getInstance(GenericBackupActivity.this).putBoolean("isMoveBackupButtonClicked", false);
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }

            onBackPressed();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String s = values[0];
            progressFileText.setText(s);
        }
    }

    /**
     * Does the same removal as MoveFilesTask without copying: it drops the entry, deletes the
     * MediaStore row and then the file, and saves the list after each file.
     */
    private class DeleteFilesTask extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            moveButton.setEnabled(false);
            selectAllCheckBox.setEnabled(false);
            processedSize = 0;
            processedCount = 0;
            progressTitleText.setText(getString(R.string.delete_text));
            startProgressAnimation();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (selectedGroups.size() > 0) {
                for (int i = 0; i < selectedGroups.size(); i++) {
                    if (isCancelled()) {
                        cancelled = true;
                        return null;
                    } else {
                        File file = new File(selectedGroups.get(i).getTitle());
                        long filesize = file.length();
                        publishProgress(new String[]{file.getName()});

                        // The UI thread may set cancelled between the isCancelled check and here,
                        // so this check catches a cancel that comes in just then.
                        if (!cancelled) {
                            if (file.exists()) {
                                if (backupItems.remove(selectedGroups.get(i).getEntry())) {
                                    // Remove the MediaStore entry, then the file itself
                                    ContentResolver contentResolver = getContentResolver();
                                    String filePath;
                                    try {
                                        filePath = file.getCanonicalPath();
                                    } catch (IOException e) {
                                        filePath = file.getAbsolutePath();
                                    }

                                    Uri fileUri = MediaStore.Files.getContentUri("external");
                                    int rowsDeleted = contentResolver.delete(fileUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath});

                                    if (rowsDeleted == 0) {
                                        String absoluteFilePath = file.getAbsolutePath();
                                        if (!absoluteFilePath.equals(filePath)) {
                                            contentResolver.delete(fileUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absoluteFilePath});
                                        }
                                    }

                                    if (file.exists()) {
                                        file.delete();
                                    }

                                    processedSize = processedSize + filesize;
                                    processedCount = processedCount + 1;
                                    PrefsManager.getInstance(GenericBackupActivity.this).putObjectList("DownloadBackupList", backupItems);
                                    Intent intent = new Intent();
                                    intent.putExtra("result", processedSize);
                                    intent.putExtra("selectedsize", processedCount);
                                    intent.putExtra("activity", backupTitle);
                                    setResult(Activity.RESULT_OK, intent);

                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressLayout.setVisibility(View.GONE);
            PrefsManager.getInstance(GenericBackupActivity.this).putBoolean("isMoveBackupButtonClicked", false);
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }
            onBackPressed();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String s = values[0];
            progressFileText.setText(s);
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_backup);
        // Clears any flag left from an earlier run, so the back key closes this screen until a
        // move or delete starts.
        PrefsManager.getInstance(this).putBoolean("isMoveBackupButtonClicked", false);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops bus events from reaching a destroyed activity.
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        adapter.dispose();

        // A move or delete stops with the screen; copyFile's loop stops at its next chunk.
        cancelled = true;
        if (moveFilesTask != null) {
            moveFilesTask.cancel(true);
        }
        if (deleteFilesTask != null) {
            deleteFilesTask.cancel(true);
        }
    }

    private void initViews() {
        counterFormatter = new CounterFormatter();
        // Starts empty so the adapter and the thumbnail task get a list even when the intent has
        // no extras.
        items = new ArrayList();

        backupItems = new ArrayList<>();
        selectedGroups = new ArrayList<>();

        totalSizeText = (TextView) findViewById(R.id.tv_fb_total_size);
        titleText = (TextView) findViewById(R.id.tv_fb_img);
        recyclerView = (RecyclerView) findViewById(R.id.listview_fb_img);
        selectAllCheckBox = (SmoothCheckBox) findViewById(R.id.cb_select_all);
        selectedCountText = (TextView) findViewById(R.id.tv_item_selected);
        progressCircle = (ImageView) findViewById(R.id.circle_bit_iv);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        moveButton = (Button) findViewById(R.id.moveBtn);
        deleteButton = (Button) findViewById(R.id.delBtn);
        progressTitleText = (TextView) findViewById(R.id.tv_new_progress);
        progressFileText = (TextView) findViewById(R.id.tv_loadind_data);
        backButton = (ImageView) findViewById(R.id.iv_back_btn);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                totalSize = bundle.getLong("DownloadBackupSize");
                backupTitle = bundle.getString("DownloadBackup");
                // Both lists are read from the same preference. items feeds the grid, while
                // backupItems is the one edited and saved back.
                items = PrefsManager.getInstance(GenericBackupActivity.this).getObjectList("DownloadBackupList", LabeledIcon.class);
                backupItems = PrefsManager.getInstance(GenericBackupActivity.this).getObjectList("DownloadBackupList", LabeledIcon.class);
            }
        }

        titleText.setText(backupTitle);
        showTotalSize(totalSize);
        adapter = new DownloadBackupAdapter(items);
        // Three columns, scrolling vertically.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        String[] paths = StoragePathUtils.getStoragePaths(this);

        if (paths.length != 0) {
            // Each path is logged, and only the last one is kept.
            for (int i = 0; i < paths.length; i++) {
                Log.e("path ", paths[i]);
                storagePath = paths[i];
            }

            // Free bytes equal available blocks times block size; for example, 1,000 blocks of
            // 4,096 bytes give 4,096,000 bytes.
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            double blocks = statFs.getAvailableBlocks();
            double blockSize = statFs.getBlockSize();

            availableSpace = (blocks * blockSize);
        }

        loadThumbnailsTask = new LoadThumbnailsTask();
        // The thread-pool executor lets thumbnails load alongside a later move or delete task
        // instead of queuing behind it.
        loadThumbnailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);

        // The subscription is disposed on every exit path, and each disposal first checks its
        // state with isDisposed().
        eventSubscription = RxBus.getInstance().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(o -> onBusEvent(o));

        // The first click selects every entry of backupItems and posts a ToggleEvent(true,
        // "Downloads"). The next click clears the selection and posts the false event.
        selectAllCheckBox.setOnClickListener(view -> {

            if (!allSelected) {
                selectAllCheckBox.setChecked(true);
                allSelected = true;
                selectedSize = 0;
                RxBus.getInstance().post(new ToggleEvent(true, "Downloads"));
                selectedGroups.clear();

                for (int i = 0; i < backupItems.size(); i++) {
                    LabeledGroup labeledGroup = new LabeledGroup(backupItems.get(i).getLabel(), new LabeledIcon(backupItems.get(i).getLabel(), false, null));
                    selectedGroups.add(labeledGroup);
                    // The count text is set inside the loop, so with no entries it keeps its old
                    // text.
                    selectedCountText.setText(selectedGroups.size() + " Selected");
                }
                // The select-all total is the extra's size rather than a sum over the entries.
                selectedSize = totalSize;
                showSelectedSize(selectedSize);

            } else {
                if (selectedGroups.size() != 0) {
                    selectedGroups.clear();
                }
                selectedSize = 0;

                // selectedSize was just set to 0, so the total line always comes back here.
                if (selectedSize == 0) {
                    showTotalSize(totalSize);
                }

                Log.d("obselete", "yes" + selectedGroups.size());
                selectedCountText.setText(selectedGroups.size() + " Selected");
                RxBus.getInstance().post(new ToggleEvent(false, "Downloads"));
                allSelected = false;
                selectAllCheckBox.setChecked(false);
            }

        });

        // Needs a non-empty selection and a known storage path. It then opens the system folder
        // picker with request code 1000, and onActivityResult starts the move.
        moveButton.setOnClickListener(view -> {

            if (selectedGroups.size() > 0) {
                if (storagePath != null) {
                    if (!storagePath.equals("")) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, 1000);
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "No memory card available", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No memory card available", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Please select file", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        deleteButton.setOnClickListener(view -> {

            if (selectedGroups.size() > 0) {
                // The work starts only on "Yes". Setting the flag first makes a back press during
                // the delete ask before stopping; "No" does nothing.
                DialogUtils.showDialog(GenericBackupActivity.this, "Warning!", "Do you want to delete the selected file?", "Yes", "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PrefsManager.getInstance(GenericBackupActivity.this).putBoolean("isMoveBackupButtonClicked", true);
                        deleteFilesTask = new DeleteFilesTask();
                        deleteFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        Bundle bundle = new Bundle();
                        MyApp.getAnalytics().logEvent("downloadbackup_activity_done_delete", bundle);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Please select file", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The listener makes the overlay clickable, so it takes taps meant for the grid and
        // buttons beneath it.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The listener is set on the holder class itself. A tap on a selected item takes it out of
        // the selection and its size; a tap on an unselected one adds both.
        DownloadBackupHolder.setListener(new DownloadBackupHolder.OnFileSelectedListener() {

            @Override
            public void onFileSelected(String title, long filesize, int size, LabeledIcon item) {

                if (item.isSelected()) {
                    LabeledGroup labeledGroup = new LabeledGroup(title, new LabeledIcon(title, false, null));
                    selectedGroups.remove(labeledGroup);
                    // For example, 5,000,000 selected bytes minus a 2,000,000-byte file leaves
                    // 3,000,000.
                    selectedSize = selectedSize - filesize;
                    showSelectedSize(selectedSize);

                    // Once the selection is empty, the header goes back to the count and total
                    // instead of "Size 0".
                    if (selectedGroups.size() == 0) {
                        showTotalSize(totalSize);
                    }
                    selectedCountText.setText(selectedGroups.size() + " Selected");

                    // The select-all box is checked only when the selection count equals
                    // backupItems' size.
                    if (selectedGroups.size() == backupItems.size()) {
                        selectAllCheckBox.setChecked(true);
                    } else {
                        selectAllCheckBox.setChecked(false);
                    }
                } else {
                    LabeledGroup labeledGroup = new LabeledGroup(title, new LabeledIcon(title, false, null));
                    selectedGroups.add(labeledGroup);
                    selectedSize = selectedSize + filesize;
                    showSelectedSize(selectedSize);
                    selectedCountText.setText(selectedGroups.size() + " Selected");

                    if (selectedGroups.size() == backupItems.size()) {
                        selectAllCheckBox.setChecked(true);
                    } else {
                        selectAllCheckBox.setChecked(false);
                    }
                }
            }

        });
    }

    private void startProgressAnimation() {
        // The circle spins about its own center, one turn every
        // 3000 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setStartTime(1000);
        this.progressCircle.startAnimation(rotateAnimation);
    }

    private void stopProgressAnimation() {
        // Besides stopping the spin, this hides the circle, and nothing in this class shows it
        // again.
        this.progressCircle.clearAnimation();
        this.progressCircle.setVisibility(View.GONE);
    }

    public void showSelectedSize(long totalsize) {
        sizeMetric = StorageInfoUtils.splitSizeWithUnitAlt(totalsize);
        // The header reads "Size " followed by the formatted value and its unit.
        totalSizeText.setText("Size " + counterFormatter.format("", "", sizeMetric.value) + sizeMetric.unit);
    }

    public void showTotalSize(long totalsize) {
        sizeMetric = StorageInfoUtils.splitSizeWithUnitAlt(totalsize);
        // The header shows backupItems' count, the lowercased title and the formatted total size
        // in parentheses.
        totalSizeText.setText(backupItems.size() + " " + backupTitle.toLowerCase() + " (" + counterFormatter.format("", "", sizeMetric.value) + sizeMetric.unit + ")");
    }

    @Override
    public void onBackPressed() {
        // While a move or delete is marked running, this only asks whether to cancel. Otherwise it
        // does the full teardown and closes the screen.
        if (PrefsManager.getInstance(GenericBackupActivity.this).getBoolean("isMoveBackupButtonClicked")) {
            showCancelDialog();
        } else {
            cancelled = true;

            if (eventSubscription != null && !eventSubscription.isDisposed()) {
                eventSubscription.dispose();
            }

            if (moveFilesTask != null) {
                moveFilesTask.cancel(true);
            }

            if (deleteFilesTask != null) {
                deleteFilesTask.cancel(true);
            }

            if (loadThumbnailsTask != null) {
                loadThumbnailsTask.cancel(true);
            }

            stopProgressAnimation();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // If the picker is dismissed, nothing starts and the flag stays false.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Marked running before the task starts, so the back key asks before stopping the move.
        PrefsManager.getInstance(GenericBackupActivity.this).putBoolean("isMoveBackupButtonClicked", true);
        Uri treeUri = resultData.getData();
        PrefsManager.getInstance(GenericBackupActivity.this).putString("treeUri", treeUri.toString());
        targetFolder = DocumentFile.fromTreeUri(this, treeUri);
        // takePersistableUriPermission keeps access to the chosen tree after the app restarts, and
        // the tree string is also saved under "treeUri".
        grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        moveFilesTask = new MoveFilesTask();
        moveFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Bundle bundle = new Bundle();
        MyApp.getAnalytics().logEvent("downloadbackup_activity_done_move", bundle);
    }

    /**
     * Copies the file in 1024-byte chunks. Once cancelled is seen, the streams are closed and the
     * partly written output is kept. Every exception is logged and swallowed, and false is
     * returned, so the caller keeps the source.
     */
    public boolean copyFile(String inputPath, String inputFile, String outputPath, DocumentFile documentFile) {
        InputStream in = null;
        OutputStream out = null;

        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            in = new FileInputStream((inputPath + inputFile));
            // Makes a new document in the given folder with the output name as its display name.
            DocumentFile createdFile = documentFile.createFile("//MIME type", outputPath);
            out = getContentResolver().openOutputStream(createdFile.getUri());

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; each pass writes only the read bytes, so a last
            // short chunk, such as 300 of 1024, is copied exactly.
            while ((read = in.read(buffer)) != -1) {
                if (cancelled) {
                    in.close();
                    out.flush();
                    out.close();
                    break;
                }
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();
            // Reached after a full copy and also after the cancel break.
            return true;

        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            // Closes what a failure left open; closing a closed stream does nothing.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }
        }
        return false;
    }

    public void showCancelDialog() {
        // "Yes" cancels every task, stops the spinner and closes the screen. "No" closes the
        // dialog and lets the work go on.
        final AlertDialog.Builder builder = new AlertDialog.Builder(GenericBackupActivity.this);
        builder.setMessage("Do you want to cancel?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Clearing the flag means a later back press will not show this dialog again.
                PrefsManager.getInstance(GenericBackupActivity.this).putBoolean("isMoveBackupButtonClicked", false);
                cancelled = true;

                if (eventSubscription != null && !eventSubscription.isDisposed()) {
                    eventSubscription.dispose();
                }

                if (moveFilesTask != null) {
                    moveFilesTask.cancel(true);
                }

                if (deleteFilesTask != null) {
                    deleteFilesTask.cancel(true);
                }

                if (loadThumbnailsTask != null) {
                    loadThumbnailsTask.cancel(true);
                }

                stopProgressAnimation();
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        builder.setTitle("Warning!");
        // The dialog is not shown for a finishing activity, and a window-token failure on show is
        // logged instead of crashing.
        if (!isFinishing()) {
            try {
                cancelDialog = builder.create();
                cancelDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                Log.e("WindowManagerBad ", e.toString());
            }
        }
    }
}
