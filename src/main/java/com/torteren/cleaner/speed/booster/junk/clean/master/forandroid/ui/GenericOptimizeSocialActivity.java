/*
 * Shows a stored list of media files as a grid, lets the user pick some, and then either deletes
 * them or copies them into a folder the user chooses and deletes the originals. The list is read
 * from the "DownloadBackupList" preference. Per-item taps and the select-all box keep the chosen
 * paths in selectedGroups and their byte total in mSelectSize. Delete starts DeleteFilesTask after
 * a confirm dialog, and move opens the system folder picker, whose result starts MoveFilesTask.
 * Both tasks drop each handled entry from backupItems, write the list back, set a result with
 * running totals and then close the screen, while the volatile isCanceled flag and the
 * "isMoveOptimizeButtonClicked" preference govern cancelling.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.VideoViewHolder;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.WhatsAppImageAdapter;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.AutoSelectEvent;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.SelectAllEvent;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledGroup;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledIcon;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.Metric;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.DialogUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.SmoothCheckBox;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageInfoUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StoragePathUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.formatters.CounterFormatter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Fields here are shared between the UI thread and the background tasks: doInBackground reads
 * selectedGroups and writes backupItems, deletedBytes and deletedCount.
 */
public class GenericOptimizeSocialActivity extends AppCompatActivity {
    private TextView titleTv;
    private TextView whtsSzTv;
    private TextView selectItemTv;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager _sGridLayoutManager;
    private SmoothCheckBox selectAll;
    private ImageView backButton;
    private Button moveBtn;
    private Button deleteBtn;
    private ImageView lodingImg;
    private TextView tvNewProgress;
    private TextView tv_loadind;
    private RelativeLayout progressLayout;
    private WhatsAppImageAdapter adapter;
    /**
     * Byte size of the whole list, taken from the "DownloadBackupSize" extra and never recomputed
     * from the items; select-all uses it as the selected size.
     */
    private long total_size = 0;
    /**
     * Running byte total of the selection: single taps add or subtract an item's size, select-all
     * sets it to total_size, and MoveFilesTask compares it with remainingFreeSpace.
     */
    private long mSelectSize = 0;
    private CounterFormatter formatter;
    /**
     * Only the select-all click handler changes this flag; the per-item listener changes the
     * checkbox state but not this value.
     */
    private boolean isSelectAll = false;
    private DeleteFilesTask deleteFilesTask;
    private MoveFilesTask moveFilesTask;
    private ThumbnailLoaderTask thumbnailLoaderTask;
    private Metric whastTotalSize;
    /**
     * Entries still on disk; the tasks remove each handled entry and save this list back under
     * "DownloadBackupList", and the select-all logic compares the selection count with its size.
     */
    private ArrayList<LabeledIcon> backupItems = new ArrayList<>();
    private ArrayList<LabeledIcon> mediaItems = new ArrayList<>();
    /**
     * One entry per chosen file path; the tasks read the path from getTitle() and the backupItems
     * entry to remove from getEntry().
     */
    private ArrayList<LabeledGroup> selectedGroups = new ArrayList<>();
    /**
     * Root of the picked document tree; MoveFilesTask replaces it with the "<tag> backup"
     * subfolder inside it.
     */
    private DocumentFile chooseFolderDocument;
    /**
     * Reset in each task's onPreExecute and added to per file in doInBackground; they become the
     * "result" and "selectedsize" extras.
     */
    private long deletedBytes = 0;
    private int deletedCount = 0;
    AlertDialog dlgCancel;
    /**
     * Volatile because the UI thread sets it while background loops and the copy loop read it; no
     * code here sets it back to false.
     */
    private volatile boolean isCanceled = false;
    private Disposable eventSubscription;
    /**
     * Bytes free on primary external storage; it stays 0 when no storage path is found, and then
     * MoveFilesTask moves nothing.
     */
    private double remainingFreeSpace = 0;
    private String moveMemoryPath = "";
    /**
     * From the "DownloadBackup" extra; used as the title, to pick the noun in showItemCount, to
     * name the backup folder and as the "activity" extra.
     */
    private String activityTag = "";

    /**
     * An AutoSelectEvent from the bus closes the screen the same way as a back press with nothing
     * pending: flag set, subscription disposed, all three tasks cancelled, spinner stopped,
     * finish. Other event types are ignored.
     */
    private void onBusEvent(Object evt) {
        if (evt instanceof AutoSelectEvent) {
            isCanceled = true;
            if (eventSubscription != null && !eventSubscription.isDisposed()) {
                eventSubscription.dispose();
            }
            if (deleteFilesTask != null) {
                deleteFilesTask.cancel(true);
            }
            if (moveFilesTask != null) {
                moveFilesTask.cancel(true);
            }
            if (thumbnailLoaderTask != null) {
                thumbnailLoaderTask.cancel(true);
            }
            stopAnim();
            finish();
        }
    }

    /**
     * Looks up views, so it must run after setContentView. It loads the list, starts thumbnail
     * loading, measures free space, subscribes to the bus and wires every click and selection
     * handler.
     */
    private void initViews() {
        formatter = new CounterFormatter();
        backupItems = new ArrayList<>();
        mediaItems = new ArrayList<>();
        selectedGroups = new ArrayList<>();
        titleTv = (TextView) findViewById(R.id.tv_msngr_vid);
        whtsSzTv = (TextView) findViewById(R.id.tv_whtsap_total_size);
        selectItemTv = (TextView) findViewById(R.id.tv_item_selected);
        recyclerView = findViewById(R.id.listview_whatspp_videos);
        selectAll = findViewById(R.id.cb_select_all);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        backButton = (ImageView) findViewById(R.id.iv_back_btn);
        lodingImg = (ImageView) findViewById(R.id.circle_bit_iv);
        moveBtn = (Button) findViewById(R.id.moveBtn);
        deleteBtn = (Button) findViewById(R.id.delBtn);
        tvNewProgress = (TextView) findViewById(R.id.tv_new_progress);
        tv_loadind = (TextView) findViewById(R.id.tv_loadind_data);

        // Both lists are read from the same preference key. mediaItems backs the adapter and
        // thumbnails; backupItems is the list that delete and move shrink and write back under
        // that key.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Without extras total_size stays 0, activityTag stays "" and both lists stay empty.
            total_size = getIntent().getExtras().getLong("DownloadBackupSize");
            activityTag = getIntent().getExtras().getString("DownloadBackup");
            mediaItems = PrefsManager.getInstance(this).getObjectList("DownloadBackupList", LabeledIcon.class);
            backupItems = PrefsManager.getInstance(this).getObjectList("DownloadBackupList", LabeledIcon.class);
        }
        // Called before the adapter exists; it only needs backupItems and activityTag, both set
        // just above.
        showItemCount(total_size);
        titleTv.setText(activityTag);
        adapter = new WhatsAppImageAdapter(mediaItems);
        // Three columns, scrolling vertically.
        _sGridLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(_sGridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Thumbnails are built off the main thread; mediaItems is passed as the single varargs
        // element and onProgressUpdate applies each result.
        thumbnailLoaderTask = new ThumbnailLoaderTask();
        thumbnailLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaItems);

        String[] storage = StoragePathUtils.getStoragePaths(this);
        if (storage.length != 0) {
            // Each pass overwrites moveMemoryPath, so the last returned path wins: with paths A
            // then B it holds B. Only its being non-empty is checked later.
            for (int i = 0; i < storage.length; i++) {
                Log.e("path ", storage[i]);
                moveMemoryPath = storage[i];
            }
            // Free space is measured on primary external storage, not on moveMemoryPath: for
            // example 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes.
            StatFs f = new StatFs(Environment.getExternalStorageDirectory().getPath());
            double availableBlocks = (double) f.getAvailableBlocks();
            double blockSize = (double) f.getBlockSize();
            remainingFreeSpace = availableBlocks * blockSize;
        }

        // Observed on the main thread so onBusEvent can touch views and call finish.
        eventSubscription = RxBus.getInstance().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(obj -> onBusEvent(obj));
        // A click listener makes the progress overlay consume taps, so views under it don't react
        // while a task runs.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Move needs a selection and a non-empty storage path; it opens the system folder picker
        // with request code 1000 and onActivityResult carries on from there.
        moveBtn.setOnClickListener(view -> {
            if (selectedGroups.size() > 0) {
                if (moveMemoryPath != null && !moveMemoryPath.equals("")) {

                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                    startActivityForResult(intent, 1000);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No memory card available", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Please select video", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        deleteBtn.setOnClickListener(view -> {

            if (selectedGroups.size() > 0) {
                // Only "Yes" starts the delete; it first sets the preference so a back press
                // during the run shows the cancel dialog instead of closing.
                DialogUtils.showDialog(GenericOptimizeSocialActivity.this, "Warning!", "Do you want to delete the selected file?", "Yes", "No", (dialogInterface, i) -> {
                    PrefsManager.getInstance(GenericOptimizeSocialActivity.this).putBoolean("isMoveOptimizeButtonClicked", true);
                    deleteFilesTask = new DeleteFilesTask();
                    deleteFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    Bundle bundle = new Bundle();
                    MyApp.getAnalytics().logEvent("downloadbackup_activity_done_delete", bundle);
                }, (dialogInterface, i) -> {
                });
            } else {
                final Toast toast = Toast.makeText(getApplicationContext(), "Please select file", Toast.LENGTH_SHORT);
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
        // Toggles on isSelectAll: the first branch selects every entry of backupItems, the second
        // clears everything; each branch posts a SelectAllEvent with the new state.
        selectAll.setOnClickListener(view -> {
            if (!isSelectAll) {
                mSelectSize = 0;
                isSelectAll = true;
                selectAll.setChecked(true);
                RxBus.getInstance().post(new SelectAllEvent(true));
                // Rebuilt from scratch so earlier single taps aren't added twice; with 5 items it
                // ends with 5 entries and "5 Selected".
                selectedGroups.clear();
                for (int i = 0; i < backupItems.size(); i++) {
                    selectedGroups.add(new LabeledGroup(backupItems.get(i).getLabel(),
                            new LabeledIcon(backupItems.get(i).getLabel(), false, null)));
                    selectItemTv.setText(selectedGroups.size() + " Selected");
                }
                // Taken from total_size instead of summing the entries, so it matches the intent
                // extra rather than the files.
                mSelectSize = total_size;
                showSelectedSize(mSelectSize);
            } else {
                if (selectedGroups.size() != 0) {
                    selectedGroups.clear();
                }
                // Always zero here, so the full-list summary is shown whenever the selection is
                // cleared.
                mSelectSize = 0;
                if (mSelectSize == 0) {
                    showItemCount(total_size);
                }
                selectItemTv.setText(selectedGroups.size() + " Selected");
                selectAll.setChecked(false);
                Log.d("obselete", "yes" + selectedGroups.size());
                RxBus.getInstance().post(new SelectAllEvent(false));
                Log.d("check", "not" + isSelectAll);
                isSelectAll = false;
            }
        });

        // The branch follows item.isSelected(): true removes the path and subtracts selectedSize,
        // false adds both. For example, with items of 300 and 200 bytes selected, mSelectSize is
        // 500, and tapping the 200-byte one leaves 300.
        VideoViewHolder.setListener((path, selectedSize, position, item) -> {
            if (item.isSelected()) {
                selectedGroups.remove(new LabeledGroup(path,
                        new LabeledIcon(path, false, null)));
                mSelectSize = mSelectSize - selectedSize;
                showSelectedSize(mSelectSize);

                // When the last item is deselected, the text goes back to the full-list summary
                // instead of "Size 0".
                if (selectedGroups.size() == 0) {
                    showItemCount(total_size);
                }
                // The box is checked exactly when the selection count equals the number of entries
                // in backupItems.
                if (selectedGroups.size() == backupItems.size()) {
                    selectAll.setChecked(true);
                } else {
                    selectAll.setChecked(false);
                }
                selectItemTv.setText(selectedGroups.size() + " Selected");
            } else {
                selectedGroups.add(new LabeledGroup(path,
                        new LabeledIcon(path, false, null)));
                mSelectSize = mSelectSize + selectedSize;

                showSelectedSize(mSelectSize);
                selectItemTv.setText(selectedGroups.size() + " Selected");

                if (selectedGroups.size() == backupItems.size()) {
                    selectAll.setChecked(true);
                } else {
                    selectAll.setChecked(false);
                }
            }

        });

    }

    /**
     * Rotates about the view's own centre, one full turn every 3000 ms, repeating indefinitely.
     */
    private void startAnim() {
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(3000);
        anim.setRepeatMode(Animation.INFINITE);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setStartTime(1000);
        lodingImg.startAnimation(anim);
    }

    /**
     * Clears the rotation and also hides the spinner image.
     */
    private void stopAnim() {
        lodingImg.clearAnimation();
        lodingImg.setVisibility(View.GONE);
    }

    /**
     * The count shown is the size of backupItems, while the byte size is the argument. The noun
     * comes from the tag containing "Images" or "Videos" and is otherwise empty.
     */
    public void showItemCount(long size) {
        // Text reads count, noun and size in brackets: for example 12 entries with a tag
        // containing "Videos" give "12 videos (" followed by the formatted value, its unit and
        // ")".
        whastTotalSize = StorageInfoUtils.splitSizeWithUnitAlt(size);
        String vidsCount = "";
        if (activityTag.contains("Images")) {
            vidsCount = "images";
        } else if (activityTag.contains("Videos")) {
            vidsCount = "videos";
        }
        whtsSzTv.setText(backupItems.size() + " " + vidsCount + " (" + formatter.format("", "", whastTotalSize.value) +
                whastTotalSize.unit + ")");

    }


    /**
     * This copies srcPath + path into a new document called name inside documentFolder, in 1 KiB
     * chunks. isCanceled is checked before each chunk, so a cancel closes both streams and leaves
     * a partial document. Failures are only logged, and false is returned so the original is kept.
     */
    public boolean copyFileToDocument(String srcPath, String path, String name, DocumentFile documentFolder) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File fl = new File(name);
            if (!fl.exists()) {
                fl.mkdirs();
            }
            // The source is srcPath followed by path; MoveFilesTask passes the full path and an
            // empty suffix, so this is just the file's path.
            inputStream = new FileInputStream(srcPath + path);
            DocumentFile createdFile = documentFolder.createFile("//MIME type", name);
            outputStream = getContentResolver().openOutputStream(createdFile.getUri());
            // stream buffer size
            byte[] buffer = new byte[1024];
            int bytesread;
            // Each pass writes what was read, up to 1024 bytes: a 2500-byte file takes writes of
            // 1024, 1024 and 452 bytes.
            while ((bytesread = inputStream.read(buffer)) != -1) {
                if (isCanceled) {
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    break;
                }
                outputStream.write(buffer, 0, bytesread);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // A cancel break also reaches here and returns true, so MoveFilesTask checks
            // isCanceled itself before deleting the original.
            return true;
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            // Closes what a failure left open; closing a closed stream does nothing.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Shows "Size " followed by the formatted value and unit with no space between them.
     */
    public void showSelectedSize(long selectsize) {
        whastTotalSize = StorageInfoUtils.splitSizeWithUnitAlt(selectsize);
        whtsSzTv.setText("Size " + formatter.format("", "", whastTotalSize.value)
                + whastTotalSize.unit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A dismissed picker leaves everything as it was; requestCode is not checked, so any OK
        // result starts a move.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Set before the move starts so a back press during it shows the cancel dialog.
        PrefsManager.getInstance(GenericOptimizeSocialActivity.this).putBoolean("isMoveOptimizeButtonClicked", true);

        Uri treeUri = resultData.getData();
        PrefsManager.getInstance(this).putString("treeUri", treeUri.toString());

        chooseFolderDocument = DocumentFile.fromTreeUri(GenericOptimizeSocialActivity.this, treeUri);
        grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A persistable grant keeps access to the chosen tree after the app restarts; the URI is
        // also saved under "treeUri".
        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Started only after chooseFolderDocument is set, because doInBackground looks up the
        // backup folder inside it.
        moveFilesTask = new GenericOptimizeSocialActivity.MoveFilesTask();
        moveFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Bundle bundle = new Bundle();
        MyApp.getAnalytics().logEvent("downloadbackup_activity_done_move", bundle);
    }

    @Override
    public void onBackPressed() {
        if (PrefsManager.getInstance(GenericOptimizeSocialActivity.this).getBoolean("isMoveOptimizeButtonClicked")) {
            showCancelDialog();
        } else {
            isCanceled = true;
            if (eventSubscription != null && !eventSubscription.isDisposed()) {
                eventSubscription.dispose();
            }
            if (deleteFilesTask != null) {
                deleteFilesTask.cancel(true);
            }
            if (moveFilesTask != null) {
                moveFilesTask.cancel(true);
            }
            if (thumbnailLoaderTask != null) {
                thumbnailLoaderTask.cancel(true);
            }
            stopAnim();
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_optimize_social);

        // Reset on every creation so a value left from an earlier run doesn't force the cancel
        // dialog.
        PrefsManager.getInstance(GenericOptimizeSocialActivity.this).putBoolean("isMoveOptimizeButtonClicked", false);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        // Unlike the other teardown paths, thumbnailLoaderTask is not cancelled here.
        adapter.dispose();
        // A move or delete stops with the screen; the copy loop stops at its next chunk.
        isCanceled = true;
        if (deleteFilesTask != null) {
            deleteFilesTask.cancel(true);
        }
        if (moveFilesTask != null) {
            moveFilesTask.cancel(true);
        }
    }


    /**
     * Walks the list and, for names ending in one of the listed video extensions in any letter
     * case, builds a mini video thumbnail and publishes its index with the bitmap; other entries
     * get no thumbnail.
     */
    private class ThumbnailLoaderTask extends AsyncTask<ArrayList<LabeledIcon>, Object[], Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(ArrayList<LabeledIcon>... images) {
            ArrayList<LabeledIcon> listofImages = images[0];
            if (!listofImages.isEmpty()) {
                for (int i = 0; i < listofImages.size(); i++) {
                    LabeledIcon n = listofImages.get(i);
                    File file = new File(n.getLabel());
                    if (file.getName().toLowerCase().endsWith(".mkv") || file.getName().toLowerCase().endsWith(".flv") || file.getName().toLowerCase().endsWith(".avi") || file.getName().toLowerCase().endsWith(".mov") || file.getName().toLowerCase().endsWith(".mp4")
                            || file.getName().toLowerCase().endsWith(".mpg") || file.getName().toLowerCase().endsWith(".wmv") || file.getName().toLowerCase().endsWith(".3gp") || file.getName().toLowerCase().endsWith(".asf")) {

                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                                MediaStore.Video.Thumbnails.MINI_KIND);
                        // ThumbnailUtils returns null when it cannot build a thumbnail, and that
                        // null is still published and set as the icon.
                        publishProgress(new Object[]{i, bitmap});


                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

        // receives the item position and its thumbnail
        @Override
        @SuppressWarnings("unchecked")
        protected void onProgressUpdate(Object[]... imageInfo) {
            Object[] objectArray = imageInfo[0];
            Integer imagePosInArray = (Integer) objectArray[0];

            Bitmap bmp = (Bitmap) objectArray[1];
            // The index is checked against mediaItems before the icon is set and that one cell is
            // redrawn.
            if (imagePosInArray >= 0) {
                if (imagePosInArray < mediaItems.size()) {
                    mediaItems.get(imagePosInArray).setIcon(bmp);
                    adapter.notifyItemChanged(imagePosInArray);
                }
            }

        }
    }

    /**
     * Shows the overlay and disables the buttons, then deletes each selected file from the media
     * store and from disk, saving the list and result after each one. On completion it clears the
     * preference and closes the screen.
     */
    private class DeleteFilesTask extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            deleteBtn.setEnabled(false);
            moveBtn.setEnabled(false);
            selectAll.setEnabled(false);

            deletedBytes = 0;
            deletedCount = 0;
            tvNewProgress.setText(GenericOptimizeSocialActivity.this.getString(R.string.delete_text));
            startAnim();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (selectedGroups.size() > 0) {

                for (int i = 0; i < selectedGroups.size(); i++) {
                    // The task's own cancel state is copied into isCanceled so the other loops and
                    // the copy loop see it too.
                    if (isCancelled()) {
                        isCanceled = true;
                        return null;
                    }
                    File f = new File(selectedGroups.get(i).getTitle());
                    // Read before deletion; File.length() gives 0 for a missing file.
                    long mm = f.length();
                    // Shows the current file name under the spinner through onProgressUpdate.
                    publishProgress(f.getName());
                    // A file is counted only if the run is not cancelled, the file still exists,
                    // and its entry can still be removed from backupItems. This keeps an entry
                    // from being counted twice. The size was read before deletion, so deletedBytes
                    // sums the original lengths; for example, files of 3,000,000 and 5,000,000
                    // bytes give "result" 8,000,000 and "selectedsize" 2.
                    if (!isCanceled && f.exists() && backupItems.remove(selectedGroups.get(i).getEntry())) {
                        ContentResolver contentResolver = getContentResolver();
                        String absolutePath;
                        try {
                            // The media store row is matched on the canonical path first; if
                            // resolving it throws, the absolute path is used.
                            absolutePath = f.getCanonicalPath();
                        } catch (IOException e) {
                            absolutePath = f.getAbsolutePath();
                        }
                        String where = MediaStore.Files.FileColumns.DATA + "=?";
                        String[] selectionArgs = new String[]{absolutePath};
                        Uri filesUri = MediaStore.Files.getContentUri("external");
                        // If no row matched, it tries again with the absolute path, but only when
                        // that differs from the canonical one.
                        if (contentResolver.delete(filesUri, where, selectionArgs) == 0) {
                            String absolutePath2 = f.getAbsolutePath();
                            if (!absolutePath2.equals(absolutePath)) {
                                contentResolver.delete(filesUri, where, new String[]{absolutePath2});
                            }
                        }

                        // The file itself is removed if deleting its media store row did not
                        // already remove it.
                        if (f.exists()) {
                            f.delete();
                        }
                        deletedBytes = deletedBytes + mm;
                        deletedCount = deletedCount + 1;

                        // Saved after every file, so if the run stops midway the list on disk and
                        // the result still reflect the files already handled.
                        PrefsManager.getInstance(GenericOptimizeSocialActivity.this).putObjectList("DownloadBackupList", backupItems);
                        Intent intent = new Intent();
                        intent.putExtra("result", deletedBytes);
                        intent.putExtra("selectedsize", deletedCount);
                        intent.putExtra("activity", activityTag);
                        setResult(RESULT_OK, intent);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            tv_loadind.setText(values[0]);

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressLayout.setVisibility(View.GONE);

            PrefsManager.getInstance(GenericOptimizeSocialActivity.this).putBoolean("isMoveOptimizeButtonClicked", false);
            onBackPressed();
            if (dlgCancel != null) {
                dlgCancel.dismiss();
            }
        }
    }

    /**
     * Copies each selected file into a "<tag> backup" folder in the chosen tree and deletes the
     * original only after a successful copy, keeping the same list, result and teardown handling
     * as DeleteFilesTask.
     */
    private class MoveFilesTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            deleteBtn.setEnabled(false);
            moveBtn.setEnabled(false);
            selectAll.setEnabled(false);
            deletedBytes = 0;
            deletedCount = 0;
            tvNewProgress.setText(GenericOptimizeSocialActivity.this.getString(R.string.move_text));
            startAnim();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Proceeds only when primary-storage free space exceeds the selected byte total:
            // 4,096,000,000 free against 500,000,000 selected goes ahead, and with
            // remainingFreeSpace at 0 nothing moves and onPostExecute just closes the screen.
            if (remainingFreeSpace > mSelectSize) {
                if (selectedGroups.size() > 0) {
                    // Reuses an existing folder or creates one; with the tag "Videos" the folder
                    // is "Videos backup".
                    DocumentFile newFolder = chooseFolderDocument.findFile(activityTag + " backup");
                    if (newFolder == null) {
                        chooseFolderDocument = chooseFolderDocument.createDirectory(activityTag + " backup");
                    } else {
                        chooseFolderDocument = newFolder;
                    }

                    // A failed createDirectory leaves this null and sends control to the toast
                    // branch.
                    if (chooseFolderDocument != null) {
                        for (int i = 0; i < selectedGroups.size(); i++) {
                            if (isCancelled()) {
                                isCanceled = true;
                                return null;
                            }
                            File f = new File(selectedGroups.get(i).getTitle());
                            long mm = f.length();
                            publishProgress(f.getName());
                            // The full path goes in as srcPath with an empty suffix, and the file
                            // keeps its own name in the new folder.
                            boolean copied = copyFileToDocument(f.getPath(),
                                    "", f.getName(), chooseFolderDocument);

                            // The original is removed under the same conditions as in
                            // DeleteFilesTask, and only once the copy went through.
                            if (copied && !isCanceled && f.exists() && backupItems.remove(selectedGroups.get(i).getEntry())) {
                                ContentResolver contentResolver = getContentResolver();
                                String absolutePath;
                                try {
                                    absolutePath = f.getCanonicalPath();
                                } catch (IOException e) {
                                    absolutePath = f.getAbsolutePath();
                                }
                                String where = MediaStore.Files.FileColumns.DATA + "=?";
                                String[] selectionArgs = new String[]{absolutePath};
                                Uri filesUri = MediaStore.Files.getContentUri("external");
                                if (contentResolver.delete(filesUri, where, selectionArgs) == 0) {
                                    String absolutePath2 = f.getAbsolutePath();
                                    if (!absolutePath2.equals(absolutePath)) {
                                        contentResolver.delete(filesUri, where, new String[]{absolutePath2});
                                    }
                                }

                                if (f.exists()) {
                                    f.delete();
                                }

                                deletedBytes = deletedBytes + mm;
                                deletedCount = deletedCount + 1;

                                PrefsManager.getInstance(GenericOptimizeSocialActivity.this).putObjectList("DownloadBackupList", backupItems);
                                Intent intent = new Intent();
                                intent.putExtra("result", deletedBytes);
                                intent.putExtra("selectedsize", deletedCount);
                                intent.putExtra("activity", activityTag);
                                setResult(RESULT_OK, intent);
                            }
                        }
                    } else {
                        // Posted to the UI thread because doInBackground runs off it and a toast
                        // must be shown from the main thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(getBaseContext(), "Cannot move files", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });

                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);
            String values1 = values[0];
            tv_loadind.setText(values1);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressLayout.setVisibility(View.GONE);

            PrefsManager.getInstance(GenericOptimizeSocialActivity.this).putBoolean("isMoveOptimizeButtonClicked", false);
            onBackPressed();
            if (dlgCancel != null) {
                dlgCancel.dismiss();
            }
        }
    }

    /**
     * Builds a dialog that can't be dismissed by tapping outside. "Yes" clears the preference and
     * runs the full teardown, and "No" lets the running task go on.
     */
    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Do you want to cancel?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        PrefsManager.getInstance(GenericOptimizeSocialActivity.this).putBoolean("isMoveOptimizeButtonClicked", false);

                        isCanceled = true;
                        if (eventSubscription != null && !eventSubscription.isDisposed()) {
                            eventSubscription.dispose();
                        }
                        if (deleteFilesTask != null) {
                            deleteFilesTask.cancel(true);
                        }
                        if (moveFilesTask != null) {
                            moveFilesTask.cancel(true);
                        }
                        if (thumbnailLoaderTask != null) {
                            thumbnailLoaderTask.cancel(true);
                        }
                        stopAnim();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setTitle("Warning!");
        // Not shown while the activity is finishing; a BadTokenException from a window that is no
        // longer attached is logged and the dialog is skipped.
        if (!isFinishing()) {
            try {
                dlgCancel = builder.create();
                dlgCancel.show();

            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                Log.e("WindowManagerBad ", e.toString());

            }
        }
    }

}
