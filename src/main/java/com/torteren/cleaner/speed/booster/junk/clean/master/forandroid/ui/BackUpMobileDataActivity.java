/*
 * Scans shared storage for files that could be backed up and sorts them into six categories:
 * downloads, images, videos, audio, documents and apps. It shows each category's file count and
 * size, and hands a chosen category to GenericBackupActivity. Once storage permission is granted,
 * FileScanTask walks the tree from storageDir on a background thread through scanDirectory,
 * filling the per-category lists and byte totals that the whole activity shares. Its onPostExecute
 * stops the loading animation, fills the rows through refreshCounts and animates the total in
 * counterView. A row tap passes that category's list through PrefsManager under one shared key,
 * and onActivityResult reads it back to update that category, the cleaned-space text and the
 * total.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledIcon;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.Metric;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.DialogUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.SmoothCheckBox;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageInfoUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StoragePathUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdConfig;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdType;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdFormat;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.CounterView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.formatters.CounterFormatter;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BackUpMobileDataActivity extends Activity implements AdLoader.AdEventListener {

    RelativeLayout downloadsLayout,videosLayout,imagesLayout,documentLayout,audioLayout;
    SmoothCheckBox imagesCheckBox,videosCheckBox,downloadsCheckBox,
            audioCheckBox,documentCheckBox,appsCheckBox;
    /**
     * File counts per category, set from the list sizes after scanning and again in
     * onActivityResult. Each row's click handler reads its count to choose between opening the
     * backup screen and showing the "Empty folder" dialog.
     */
    private int downloadCount,imageCount,videoCount,audioCount,appCount,documentCount;

    /**
     * Per-category scan results, each entry holding a file's absolute path as its label. The scan
     * appends to these from the background thread, and onActivityResult swaps a whole list for the
     * one read back from PrefsManager.
     */
    ArrayList<LabeledIcon> downloadFiles = new ArrayList<>();
    ArrayList<LabeledIcon> audioFiles = new ArrayList<>();
    ArrayList<LabeledIcon> appFiles = new ArrayList<>();
    ArrayList<LabeledIcon> documentFiles = new ArrayList<>();
    ArrayList<LabeledIcon> videoFiles = new ArrayList<>();
    ArrayList<LabeledIcon> imageFiles = new ArrayList<>();

    ImageView backButton,circleImage;
    RelativeLayout appsLayout;
    TextView downloadSizeText,downloadCountText,imagesSizeText,imagesCountText
            ,videosSizeText,videosCountText,audioSizeText,audioCountText,
            documentSizeText,documentCountText,appsSizeText,appsCountText,suffixText,selectedJunkText;

    File downloadDir = new File("storage/emulated/0/Download/");
    /**
     * Root of the storage walk started in FileScanTask.doInBackground; every categorised file is
     * found by recursing from here.
     */
    File storageDir = new File("storage/emulated/0/");
    File externalDir = new File("storage/emulated/0/");
    File fourthDir = new File("storage/emulated/0/");
    File fifthDir = new File("storage/emulated/0/");
    File sixthDir = new File("storage/emulated/0/");
    /**
     * Byte totals per category, summed from File.length() during the scan. onActivityResult lowers
     * them by the freed amount a child screen reports, and resets one to 0 when its category
     * becomes empty.
     */
    long downloadBytes,imageBytes,videoBytes,audioBytes,documentBytes,appBytes;
    private long totalBytes;
    /**
     * Running sum of the freed bytes from every successful return, so the "Cleaned Space" text
     * grows across several backups in one visit rather than showing only the latest.
     */
    long cleanedBytes = 0;
    String treeUri;
    CounterFormatter sizeFormatter;
    private FileScanTask scanTask;
    Handler handler;
    /**
     * Time of the last accepted row tap, in SystemClock.elapsedRealtime milliseconds; it starts at
     * 0 so the first tap after boot-relative time passes 2000 ms is accepted.
     */
    long lastClickTime = 0;
    Metric totalSize,cleanedSize,tempSize;
    CounterView counterView;
    ImageView outerCircle,innerCircle;
    RippleBackground rippleBackground;
    FrameLayout nativeAdContainer;
    private  AdLoader  adLoader;
    private Dialog adDialog;
    /**
     * False until FileScanTask.onPostExecute runs, so row taps during the scan are ignored instead
     * of opening a screen with half-filled lists.
     */
    private boolean dataLoaded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up_mobile_data);
        downloadsLayout = findViewById(R.id.rl_downloads);
        RelativeLayout downloadsCheckLayout = findViewById(R.id.rl_cb_dwnld_folder);
        RecyclerView downloadListview = findViewById(R.id.listview_downloads);
        RecyclerView imagelistview = findViewById(R.id.listview_images);
        RelativeLayout imagesCheckLayout = findViewById(R.id.rl_cb_images);
        imagesCheckBox = findViewById(R.id.cb_images);
        imagesLayout = findViewById(R.id.rl_images);
        Bundle bundle = new Bundle();
        MyApp.getAnalytics().logEvent("backupmobiledata_activity_click", bundle);

        downloadsCheckBox = findViewById(R.id.cb_dwnld_folder);
        RecyclerView videolistview = findViewById(R.id.listview_videos);
        videosCheckBox = findViewById(R.id.cb_videos);
        RelativeLayout videosCheckLayout = findViewById(R.id.rl_cb_videos);
        videosLayout = findViewById(R.id.rl_videos);
        RecyclerView musicListview = findViewById(R.id.listview_audio);
        audioCheckBox = findViewById(R.id.cb_audio);
        RelativeLayout audioCheckLayout = findViewById(R.id.rl_cb_audio);
        audioLayout = findViewById(R.id.rl_audio);
        documentLayout = findViewById(R.id.rl_document);
        RelativeLayout documentCheckLayout = findViewById(R.id.rl_cb_document);
        documentCheckBox = findViewById(R.id.cb_document);
        RecyclerView documentListview = findViewById(R.id.listview_document);
        appsLayout = findViewById(R.id.rl_apps);
        RelativeLayout appsCheckLayout = findViewById(R.id.rl_cb_apps);
        appsCheckBox = findViewById(R.id.cb_apps);
        RecyclerView appslistview = findViewById(R.id.listview_apps);
        Button mButton = findViewById(R.id.btn_move);
        ProgressBar pb = findViewById(R.id.pb);
        TextView tv_loading = findViewById(R.id.tv_loadind_data);
        backButton = findViewById(R.id.iv_back_btn);
        downloadSizeText = findViewById(R.id.tv_download_size);
        downloadCountText = findViewById(R.id.total_download);
        imagesSizeText = findViewById(R.id.tv_images_size);
        imagesCountText = findViewById(R.id.total_images);
        videosSizeText = findViewById(R.id.tv_videos_size);
        videosCountText = findViewById(R.id.total_videos);
        audioSizeText = findViewById(R.id.tv_audio_size);
        audioCountText = findViewById(R.id.total_audio);
        documentSizeText = findViewById(R.id.tv_document_size);
        documentCountText = findViewById(R.id.total_document);
        appsSizeText = findViewById(R.id.tv_apps_size);
        appsCountText = findViewById(R.id.total_apps);
        TextView totalsizeText = findViewById(R.id.tv_data_size);
        counterView = findViewById(R.id.textCounter);
        outerCircle = findViewById(R.id.circle_iv);
        innerCircle = findViewById(R.id.circle_bit_iv);
        rippleBackground=findViewById(R.id.content);
        suffixText = findViewById(R.id.sufix);
        RelativeLayout mainLayout = findViewById(R.id.rl_main);
        RelativeLayout rl_progress = findViewById(R.id.rl_progress);
        selectedJunkText = findViewById(R.id.tv_selected_junk);
        circleImage = findViewById(R.id.circle_image_view);
        ImageView pb1png = findViewById(R.id.pb1);
        // The checkboxes do not take taps themselves, so on this screen a tap on a category lands
        // on its row layout's listener.
        imagesCheckBox.setClickable(false);
        downloadsCheckBox.setClickable(false);
        videosCheckBox.setClickable(false);
        audioCheckBox.setClickable(false);
        documentCheckBox.setClickable(false);
        appsCheckBox.setClickable(false);

        ImageView downloadImageView  = findViewById(R.id.iv_dwnld);
        ImageView ifileImageView    = findViewById(R.id.iv_images);
        ImageView videoImageView    = findViewById(R.id.iv_videos);
        ImageView audioImageView    = findViewById(R.id.iv_audio);
        ImageView documImageView    = findViewById(R.id.iv_document);
        ImageView appsImageView     = findViewById(R.id.iv_apps);
        nativeAdContainer = findViewById(R.id.native_admob_container);
        handler = new Handler();
        // Created with this activity as its AdEventListener, so an onAdLoaded from this loader
        // leads to showNativeAdDialog below; showInterstitialAd calls show() on this same
        // instance.
        adLoader =  new AdLoader(this, this, AdType.INTER_AM);
        String[] permissions ={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both the scan and the banner request live in onGranted, so if permission is refused no
        // lists are filled and dataLoaded stays false, leaving every row inert.
        Permissions.check(this, permissions,null,null, new   PermissionHandler() {
            @Override
            public void onGranted() {
                treeUri = PrefsManager.getInstance(BackUpMobileDataActivity.this).getString("treeUri");
                // A fresh task is created per grant because an AsyncTask instance can be executed
                // only once; the field keeps it so onBackPressed and onDestroy can cancel it.
                scanTask = new  FileScanTask();
                scanTask.execute();
                // The banner container is shown only when the ad reports loaded and hidden on
                // failure, so a failed load leaves no empty space.
                if(!PrefsManager.getInstance(BackUpMobileDataActivity.this).getBoolean("is_premium")){
                    AdLoader bannerAdsLoader=new AdLoader(BackUpMobileDataActivity.this);
                    bannerAdsLoader.loadNativeAd(nativeAdContainer,R.layout.ad_unified_small, AdFormat.NATIVE_AD_BANNER);
                    bannerAdsLoader.setAdListener(new AdLoader.AdListener() {
                        @Override
                        public void onAdFailed() {
                            nativeAdContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            nativeAdContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        backButton.setOnClickListener(view -> onBackPressed());

        String[] allStoragePaths = null;
        allStoragePaths = StoragePathUtils.getStoragePaths(this);
        if (allStoragePaths.length != 0) {
            for (int i = 0; i < allStoragePaths.length; i++) {
                Log.e("path ", allStoragePaths[i]);
            }
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            statFs.getAvailableBlocks();
            statFs.getBlockSize();
        }


        // Shared formatter for the per-row size labels and the cleaned-space and total texts; it
        // is called with empty prefix and suffix and the unit is appended separately.
        sizeFormatter = new CounterFormatter();
        // The six row listeners follow one pattern: the title extra names the category, the count
        // and byte total go in the intent, and the list itself goes through PrefsManager under
        // "DownloadBackupList". onActivityResult relies on the returned "activity" extra matching
        // one of these titles to know which category to update.
        downloadsLayout.setOnClickListener(view -> {
            if (dataLoaded && canClick()) {
                if (downloadCount > 0) {
                    Intent move = new Intent(BackUpMobileDataActivity.this, GenericBackupActivity.class);
                    move.putExtra("DownloadBackup",getString(R.string.download_backup_title));
                    move.putExtra("DownloadBackupCount",downloadCount);
                    move.putExtra("DownloadBackupSize",downloadBytes);
                    // Every category uses this same key, so only the list for the row tapped last
                    // is stored; it is written just before startActivityForResult so the child
                    // screen finds the matching list.
                    PrefsManager.getInstance(BackUpMobileDataActivity.this).putObjectList("DownloadBackupList",downloadFiles);
                    // Request code 1 is the only code onActivityResult handles.
                    startActivityForResult(move, 1);
                } else {
                    DialogUtils.showDialog(BackUpMobileDataActivity.this, "Empty folder", "No Downloads found in this device.", (dialogInterface, i) -> {
                    });

                }
            }
        });
        // Same flow as the downloads row, with the images title, count, bytes and list.
        imagesLayout.setOnClickListener(view -> {
            if (dataLoaded && canClick()) {
                if (imageCount > 0) {
                    Intent move = new Intent(BackUpMobileDataActivity.this, GenericBackupActivity.class);
                    move.putExtra("DownloadBackup",getString(R.string.images_backup_title));
                    move.putExtra("DownloadBackupCount",imageCount);
                    move.putExtra("DownloadBackupSize",imageBytes);
                    PrefsManager.getInstance(BackUpMobileDataActivity.this).putObjectList("DownloadBackupList",imageFiles);
                    startActivityForResult(move, 1);
                } else {
                    DialogUtils.showDialog(BackUpMobileDataActivity.this, "Empty folder", "No Images found in this device.", (dialogInterface, i) -> {
                    });
                }
            }
        });
        // Same flow as the downloads row, for videos.
        videosLayout.setOnClickListener(view -> {
            if (dataLoaded && canClick()) {
                if (videoCount > 0) {
                    Intent move = new Intent(BackUpMobileDataActivity.this, GenericBackupActivity.class);
                    move.putExtra("DownloadBackup",getString(R.string.video_backup_title));
                    move.putExtra("DownloadBackupCount",videoCount);
                    move.putExtra("DownloadBackupSize",videoBytes);
                    PrefsManager.getInstance(BackUpMobileDataActivity.this).putObjectList("DownloadBackupList",videoFiles);
                    startActivityForResult(move, 1);
                } else {
                    DialogUtils.showDialog(BackUpMobileDataActivity.this, "Empty folder", "No Videos found in this device.", (dialogInterface, i) -> {
                    });
                }
            }
        });
        // Same flow as the downloads row, for audio.
        audioLayout.setOnClickListener(view -> {
            if (dataLoaded && canClick()) {
                if (audioCount > 0) {
                    Intent move = new Intent(BackUpMobileDataActivity.this, GenericBackupActivity.class);
                    move.putExtra("DownloadBackup",getString(R.string.audio_backup_title));
                    move.putExtra("DownloadBackupCount",audioCount);
                    move.putExtra("DownloadBackupSize",audioBytes);
                    PrefsManager.getInstance(BackUpMobileDataActivity.this).putObjectList("DownloadBackupList",audioFiles);
                    startActivityForResult(move, 1);
                } else {
                    DialogUtils.showDialog(BackUpMobileDataActivity.this, "Empty folder", "No Audio file found in this device.", (dialogInterface, i) -> {
                    });
                }
            }
        });
        // Same flow as the downloads row, for documents.
        documentLayout.setOnClickListener(view -> {
            if (dataLoaded && canClick()) {
                if (documentCount > 0) {
                    Intent move = new Intent(BackUpMobileDataActivity.this, GenericBackupActivity.class);
                    move.putExtra("DownloadBackup",getString(R.string.document_backup_title));
                    move.putExtra("DownloadBackupCount",documentCount);
                    move.putExtra("DownloadBackupSize",documentBytes);
                    PrefsManager.getInstance(BackUpMobileDataActivity.this).putObjectList("DownloadBackupList",documentFiles);
                    startActivityForResult(move, 1);
                } else {
                    DialogUtils.showDialog(BackUpMobileDataActivity.this, "Empty folder", "No Documents found in this device.", (dialogInterface, i) -> {
                    });
                }
            }
        });
        // Same flow as the downloads row, for APK files.
        appsLayout.setOnClickListener(view -> {
            if (dataLoaded && canClick()) {
                if (appCount > 0) {
                    Intent move = new Intent(BackUpMobileDataActivity.this, GenericBackupActivity.class);
                    move.putExtra("DownloadBackup",getString(R.string.apps_backup_title));
                    move.putExtra("DownloadBackupCount",appCount);
                    move.putExtra("DownloadBackupSize",appBytes);
                    PrefsManager.getInstance(BackUpMobileDataActivity.this).putObjectList("DownloadBackupList",appFiles);
                    startActivityForResult(move, 1);
                } else {
                    DialogUtils.showDialog(BackUpMobileDataActivity.this, "Empty folder", "No Apps found in this device.", (dialogInterface, i) -> {
                    });
                }

            }
        });
    }

    /**
     * Sorts newest first by the last-modified time of the file whose path is each item's label.
     * The comparator returns only -1, 0 or 1, so it does not rely on a subtraction that would need
     * narrowing to an int.
     */
    private void sortByModifiedDate(ArrayList<LabeledIcon> filePaths) {
        Collections.sort(filePaths, new Comparator<LabeledIcon>() {
            @Override
            public int compare(LabeledIcon object1, LabeledIcon object2) {
                File file1 = new File(object1.getLabel());
                File file2 = new File(object2.getLabel());
                // Example: file1 modified at 100 and file2 at 200 give 100, so the result is 1 and
                // file1 sorts after the newer file2. A path that no longer exists has lastModified
                // 0 and sorts last.
                long difference = file2.lastModified() - file1.lastModified();
                if (difference > 0) {
                    return 1;
                } else if (difference == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }


    /**
     * Runs the storage walk off the main thread; onPreExecute and onPostExecute run on the main
     * thread around it and switch the screen between the loading animation and the results.
     */
    private class FileScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If the root is missing or not a directory, nothing is scanned and onPostExecute
                // shows zero for every category.
                if(storageDir.exists() && storageDir.isDirectory()){
                    File file [] = storageDir.listFiles();



                    // Same classification as scanDirectory, applied to the root's direct children.
                    // Directories recurse, and files are either counted as downloads or matched by
                    // extension.
                    for (File f : file) {
                        // Cancellation is checked only between root entries, so a subdirectory
                        // walk already inside scanDirectory finishes before the loop stops.
                        if (isCancelled()) {
                            break; // Exit the loop if the task is cancelled
                        }
                        if (f.isFile()) {
                            // Any file whose absolute path contains the Download folder path, at
                            // any depth below it, goes to the downloads category whatever its
                            // extension. Files elsewhere are sorted only by extension.
                            if (!f.getAbsolutePath().contains("storage/emulated/0/Download/")) {
                                Log.d("without", f.getAbsolutePath() + " path");
                                // Extension checks are on the lower-cased name, so "PHOTO.JPG"
                                // counts as an image. The five extension groups share no suffix,
                                // so a file lands in at most one category, and a file matching
                                // none is skipped.
                                if (f.getName().toLowerCase().endsWith(".jpg") || f.getName().toLowerCase().toLowerCase().endsWith(".png") || f.getName().toLowerCase().endsWith(".gif")) {
                                    LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                    imageFiles.add(item);
                                    imageBytes += f.length();
                                }

                                if (f.getName().toLowerCase().endsWith(".flv") || f.getName().toLowerCase().endsWith(".avi") || f.getName().toLowerCase().endsWith(".mov") || f.getName().toLowerCase().endsWith(".mp4") || f.getName().toLowerCase().endsWith(".mpg") || f.getName().toLowerCase().endsWith(".wmv") || f.getName().toLowerCase().endsWith(".3gp") || f.getName().toLowerCase().endsWith(".asf") || f.getName().toLowerCase().endsWith(".mkv")) {
                                    LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                    videoFiles.add(item);
                                    videoBytes += f.length();
                                }

                                if (f.getName().toLowerCase().endsWith(".mp3") || f.getName().toLowerCase().endsWith(".ogg") || f.getName().toLowerCase().endsWith(".wav") || f.getName().toLowerCase().endsWith(".aac") || f.getName().toLowerCase().endsWith(".flac")) {
                                    LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                    audioFiles.add(item);
                                    audioBytes += f.length();
                                }

                                if (f.getName().toLowerCase().endsWith(".zip") || f.getName().toLowerCase().endsWith(".rar") || f.getName().toLowerCase().endsWith(".docx") || f.getName().toLowerCase().endsWith(".pdf") || f.getName().toLowerCase().endsWith(".xlsx") || f.getName().toLowerCase().endsWith(".ppt")) {
                                    LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                    documentFiles.add(item);
                                    documentBytes += f.length();
                                }
                                if (f.getName().toLowerCase().endsWith(".apk")) {
                                    LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                    appFiles.add(item);
                                    appBytes += f.length();
                                }
                            }
                        else if (f.getAbsolutePath().contains("storage/emulated/0/Download/")) {
                                // Downloads take every file under that folder, so an image saved
                                // there is counted only as a download, not also as an image.
                                Log.d("testdown", f.getAbsolutePath() + " path");
                                LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                downloadFiles.add(item);
                                downloadBytes += f.length();
                            }
                        } else {
                            // Anything that is not a file is handed to the recursive walk, which
                            // returns at once if it no longer exists.
                            scanDirectory(f);
                        }
                    }
                    // Sorting happens once here, after the whole tree has been walked;
                    // scanDirectory adds items in discovery order and does not sort.
                    sortByModifiedDate(documentFiles);
                    sortByModifiedDate(downloadFiles);
                    sortByModifiedDate(audioFiles);
                    sortByModifiedDate(videoFiles);
                    sortByModifiedDate(imageFiles);
                    sortByModifiedDate(appFiles);
                    // Counts are recomputed from the final lists, overwriting the partial values
                    // scanDirectory sets after each directory.
                    imageCount = imageFiles.size();
                    downloadCount = downloadFiles.size();
                    videoCount = videoFiles.size();
                    audioCount  = audioFiles.size();
                    documentCount = documentFiles.size();
                    appCount = appFiles.size();

                }
            } catch (Exception e) {
                // An exception ends the walk early. onPostExecute still runs and shows whatever
                // the lists and byte totals hold by then.
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPreExecute() {
            startLoadingAnimation();
            counterView.setVisibility(View.INVISIBLE);
            suffixText.setVisibility(View.GONE);
            dataLoaded = false;
        }
        @Override
        protected void onPostExecute(Void result) {
            dataLoaded = true;
            stopLoadingAnimation();
            rippleBackground.setVisibility(View.GONE);
            counterView.setVisibility(View.VISIBLE);
            suffixText.setVisibility(View.VISIBLE);
            selectedJunkText.setText("Backup Data Size");
            refreshCounts();
            // Sum of the six category totals; the same sum is recomputed in onActivityResult after
            // each return.
            totalBytes = downloadBytes+imageBytes+videoBytes+audioBytes+documentBytes+appBytes;
            // The counter's end value and the suffix text come from one Metric, so the animated
            // number and its unit always agree.
            totalSize = StorageInfoUtils.splitSizeWithUnit(totalBytes);
            counterView.setAutoFormat(false);
            counterView.setFormatter(new CounterFormatter());
            counterView.setAutoStart(false);
            counterView.setStartValue(0);
            counterView.setEndValue(totalSize.value);
            counterView.setIncrement(15f); // the amount the number increments at each time interval
            counterView.setTimeInterval(20); // the time interval (ms) at which the text changes
            suffixText.setText(totalSize.unit);

            counterView.start();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
    /**
     * Recursive walk used for every subdirectory. It adds matching files to the shared lists and
     * byte totals with the same rules as the root loop, then updates the six counts from the list
     * sizes.
     */
    public void scanDirectory(File file) {
        if (!file.exists()) {
            return;
        }
        try {

            // A plain file passed in directly is not classified here; only the children of a
            // directory are.
            if (file.isDirectory()) {
                File files[] = file.listFiles();

                // listFiles returns null for an unreadable directory; the resulting exception is
                // caught below, so that directory is skipped and the walk continues in the caller.
                for (File f : files) {
                    if(f.isFile()) {
                        if (!f.getAbsolutePath().contains("storage/emulated/0/Download/")) {
                            Log.d("without", f.getAbsolutePath() + " path");
                            if (f.getName().toLowerCase().endsWith(".jpg") || f.getName().toLowerCase().toLowerCase().endsWith(".png") || f.getName().toLowerCase().endsWith(".gif")) {
                                LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                imageFiles.add(item);
                                imageBytes += f.length();
                            }

                            if (f.getName().toLowerCase().endsWith(".flv") || f.getName().toLowerCase().endsWith(".avi") || f.getName().toLowerCase().endsWith(".mov") || f.getName().toLowerCase().endsWith(".mp4") || f.getName().toLowerCase().endsWith(".mpg") || f.getName().toLowerCase().endsWith(".wmv") || f.getName().toLowerCase().endsWith(".3gp") || f.getName().toLowerCase().endsWith(".asf") || f.getName().toLowerCase().endsWith(".mkv")) {
                                LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                videoFiles.add(item);
                                videoBytes += f.length();

                            }

                            if (f.getName().toLowerCase().endsWith(".mp3") || f.getName().toLowerCase().endsWith(".ogg") || f.getName().toLowerCase().endsWith(".wav") || f.getName().toLowerCase().endsWith(".aac") || f.getName().toLowerCase().endsWith(".flac")) {
                                LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                audioFiles.add(item);
                                audioBytes += f.length();
                            }

                            if (f.getName().toLowerCase().endsWith(".zip") || f.getName().toLowerCase().endsWith(".rar") || f.getName().toLowerCase().endsWith(".docx") || f.getName().toLowerCase().endsWith(".pdf") || f.getName().toLowerCase().endsWith(".xlsx") || f.getName().toLowerCase().endsWith(".ppt")) {
                                LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                documentFiles.add(item);
                                documentBytes += f.length();
                            }
                            if (f.getName().toLowerCase().endsWith(".apk")) {
                                LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                                appFiles.add(item);
                                appBytes += f.length();
                            }
                        }
                        else if (f.getAbsolutePath().contains("storage/emulated/0/Download/")) {
                            Log.d("testdown", f.getAbsolutePath() + " path");
                            LabeledIcon item = new LabeledIcon(f.getAbsolutePath(), false, null);
                            downloadFiles.add(item);
                            downloadBytes += f.length();
                        }

                    }
                    else {
                        // Depth-first: a subdirectory is fully walked before the loop moves to the
                        // next sibling.
                        scanDirectory(f);
                    }

                }
                // Counts are set after each directory, so during the walk they track progress; the
                // root loop sets them again once the walk ends.
                imageCount = imageFiles.size();
                downloadCount = downloadFiles.size();
                videoCount = videoFiles.size();
                audioCount  = audioFiles.size();
                documentCount = documentFiles.size();
                appCount = appFiles.size();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Deleted file/folder: " + file.getAbsolutePath());
    }
    /**
     * Fills every row's size and count from the current byte totals and list sizes; it is called
     * once, after the scan.
     */
    public void refreshCounts() {
        setDownloadSize( downloadBytes, true);
        setImagesSize(imageBytes, true);
        setVideosSize(videoBytes, true);
        setAudioSize(audioBytes, true);
        setDocumentSize(documentBytes, true);
        setAppsSize(appBytes, true);
        downloadCountText.setText(downloadFiles.size()+"");
        imagesCountText.setText(imageFiles.size()+"");
        videosCountText.setText(videoFiles.size()+"");
        audioCountText.setText(audioFiles.size()+"");
        documentCountText.setText(documentFiles.size()+"");
        appsCountText.setText(appFiles.size()+"");
    }

    /**
     * Splits the byte count into a value and unit with splitSizeWithUnitAlt and shows the
     * formatted value with the unit appended directly. The five setters below do the same for
     * their own row.
     */
    public void setDownloadSize(long downloadSize, boolean animate) {
        Metric unit = StorageInfoUtils.splitSizeWithUnitAlt(downloadSize);
        String u = unit.unit;
        downloadSizeText.setText(sizeFormatter.format("","",unit.value)+u);
    }
    public void setAppsSize(long appsSize, boolean animate) {
        Metric unit = StorageInfoUtils.splitSizeWithUnitAlt(appsSize);
        String u = unit.unit;
       appsSizeText.setText(sizeFormatter.format("","",unit.value)+u);
    }
    /**
     * Debounce shared by all six rows: a tap within 2000 ms of the last accepted one is refused
     * and does not move lastClickTime. Example: accepted at 5000 ms, a tap at 6500 ms gives 1500
     * and is refused, and a tap at 7100 ms gives 2100 and is accepted.
     */
    public boolean canClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }
    public void setAudioSize(long audioSize, boolean animate) {
        Metric unit = StorageInfoUtils.splitSizeWithUnitAlt(audioSize);
        String u = unit.unit;
        audioSizeText.setText(sizeFormatter.format("","",unit.value)+u);
    }

    public void setDocumentSize(long documentSize, boolean animate) {
        Metric unit = StorageInfoUtils.splitSizeWithUnitAlt(documentSize);
        String u = unit.unit;
        documentSizeText.setText(sizeFormatter.format("","",unit.value)+u);
    }
    public void setImagesSize(long imagesSize, boolean animate) {
        Metric unit = StorageInfoUtils.splitSizeWithUnitAlt(imagesSize);
        String u = unit.unit;
        imagesSizeText.setText(sizeFormatter.format("","",unit.value)+u);
    }
    public void setVideosSize(long videosSize, boolean animate) {
        Metric unit = StorageInfoUtils.splitSizeWithUnitAlt(videosSize);
        String u = unit.unit;
        videosSizeText.setText(sizeFormatter.format("","",unit.value)+u);

    }
    /**
     * Outer ring turns once per 6 s and inner ring once per 3 s, both linear and repeating without
     * end until stopLoadingAnimation clears them.
     */
    private void startLoadingAnimation() {
        RotateAnimation outerRotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        outerRotateAnimation.setDuration(6000);
        outerRotateAnimation.setRepeatMode(Animation.INFINITE);
        outerRotateAnimation.setRepeatCount(Animation.INFINITE);
        outerRotateAnimation.setInterpolator(new LinearInterpolator());
        outerCircle.startAnimation(outerRotateAnimation);

        RotateAnimation innerRotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        innerRotateAnimation.setDuration(3000);
        innerRotateAnimation.setRepeatMode(Animation.INFINITE);
        innerRotateAnimation.setRepeatCount(Animation.INFINITE);
        innerRotateAnimation.setInterpolator(new LinearInterpolator());
        innerRotateAnimation.setStartTime(1000);
        innerCircle.startAnimation(innerRotateAnimation);
        // Guarded so a second call while the ripple runs does not restart it.
        if (!rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.startRippleAnimation();
        }
    }
    /**
     * Clears both rotations and hides the circles and their centre image, so the counter can take
     * their place; the ripple is stopped only if it is running.
     */
    private void stopLoadingAnimation() {
        outerCircle.clearAnimation();
        innerCircle.clearAnimation();
        outerCircle.setVisibility(View.GONE);
        innerCircle.setVisibility(View.GONE);
        circleImage.setVisibility(View.GONE);
        if (rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.stopRippleAnimation();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Defaults to 0 when the extra is absent, which also keeps the interstitial below
                // from being shown.
                long freedBytes = data.getLongExtra("result", 0);
               String activity = data.getStringExtra("activity");
                int deletedCount = data.getIntExtra("selectedsize", 0);
                // Read once and assigned to whichever category matches, so that category's list
                // becomes the one stored by the child screen under the shared key.
                ArrayList<LabeledIcon> Backuplist = PrefsManager.getInstance(BackUpMobileDataActivity.this).getObjectList("DownloadBackupList", LabeledIcon.class);
                // The six blocks are separate ifs, but a title matches only one category, so one
                // block runs per return. Each takes the same steps on its own fields.
                if(activity.equals(getString(R.string.apps_backup_title))){
                    appFiles = Backuplist;
                    cleanedBytes+=freedBytes;
                    cleanedSize = StorageInfoUtils.splitSizeWithUnitAlt(cleanedBytes);
                    selectedJunkText.setText("Cleaned Space: "+sizeFormatter.format("", "",cleanedSize.value) + " " + cleanedSize.unit);
                    // Example: appBytes 5,000 and freedBytes 3,000 leave 2,000 shown for apps,
                    // while cleanedBytes grows by 3,000.
                    appBytes -= freedBytes;
                    tempSize = StorageInfoUtils.splitSizeWithUnitAlt(appBytes);
                   appsSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    appCount = appFiles.size();
                    appsCountText.setText(appCount+"");
                    // When the returned list is empty the size is forced to 0, so the row cannot
                    // keep showing bytes left over from the subtraction.
                    if(appCount==0){
                        appBytes = 0;
                        tempSize = StorageInfoUtils.splitSizeWithUnitAlt(appBytes);
                       appsSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    }
                }
                // Same steps as the apps block, for documents.
                if(activity.equals(getString(R.string.document_backup_title))){
                    documentFiles = Backuplist;
                    cleanedBytes+=freedBytes;
                    cleanedSize = StorageInfoUtils.splitSizeWithUnitAlt(cleanedBytes);
                    selectedJunkText.setText("Cleaned Space: "+sizeFormatter.format("", "",cleanedSize.value) + " " + cleanedSize.unit);
                    documentBytes -= freedBytes;
                    tempSize = StorageInfoUtils.splitSizeWithUnitAlt(documentBytes);
                    documentSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    documentCount = documentFiles.size();
                    documentCountText.setText(documentCount+"");
                    if(documentCount==0){
                        documentBytes = 0;
                        tempSize = StorageInfoUtils.splitSizeWithUnitAlt(documentBytes);
                        documentSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    }
                }
                // Same steps as the apps block, for images.
                if(activity.equals(getString(R.string.images_backup_title))){
                    imageFiles = Backuplist;
                    cleanedBytes+=freedBytes;
                    cleanedSize = StorageInfoUtils.splitSizeWithUnit(cleanedBytes);
                    selectedJunkText.setText("Cleaned Space: "+sizeFormatter.format("", "",cleanedSize.value) + " " + cleanedSize.unit);
                    imageBytes -= freedBytes;
                    tempSize = StorageInfoUtils.splitSizeWithUnitAlt(imageBytes);
                    imagesSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    imageCount = imageFiles.size();
                    imagesCountText.setText(imageCount+"");
                    if(imageCount==0){
                        imageBytes = 0;
                        tempSize = StorageInfoUtils.splitSizeWithUnitAlt(imageBytes);
                    imagesSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    }
                }
                // Same steps as the apps block, for videos.
                if(activity.equals(getString(R.string.video_backup_title))){
                    videoFiles = Backuplist;
                    cleanedBytes+=freedBytes;
                    cleanedSize = StorageInfoUtils.splitSizeWithUnitAlt(cleanedBytes);
                    selectedJunkText.setText("Cleaned Space: "+sizeFormatter.format("", "",cleanedSize.value) + " " + cleanedSize.unit);
                    videoBytes -= freedBytes;
                    tempSize = StorageInfoUtils.splitSizeWithUnitAlt(videoBytes);
                    videosSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    videoCount = videoFiles.size();
                    videosCountText.setText(videoCount+"");
                    if(videoCount==0){
                        videoBytes = 0;
                        tempSize = StorageInfoUtils.splitSizeWithUnitAlt(videoBytes);
                    videosSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);

                    }
                }
                // Same steps as the apps block, for downloads.
                if(activity.equals(getString(R.string.download_backup_title))){
                    downloadFiles = Backuplist;
                    cleanedBytes+=freedBytes;
                    cleanedSize = StorageInfoUtils.splitSizeWithUnitAlt(cleanedBytes);
                    selectedJunkText.setText("Cleaned Space: "+sizeFormatter.format("", "",cleanedSize.value) + " " + cleanedSize.unit);
                    downloadBytes -= freedBytes;
                    tempSize = StorageInfoUtils.splitSizeWithUnitAlt(downloadBytes);
                    downloadSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    downloadCount = downloadFiles.size();
                    downloadCountText.setText(downloadCount+"");
                    if(downloadCount==0){
                        downloadBytes = 0;
                        tempSize = StorageInfoUtils.splitSizeWithUnitAlt(downloadBytes);
                    downloadSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    }
                }
                // Same steps as the apps block, for audio.
                if(activity.equals(getString(R.string.audio_backup_title))){
                    audioFiles = Backuplist;
                    cleanedBytes+=freedBytes;
                    cleanedSize = StorageInfoUtils.splitSizeWithUnitAlt(cleanedBytes);
                    selectedJunkText.setText("Cleaned Space: "+sizeFormatter.format("", "",cleanedSize.value) + " " + cleanedSize.unit);
                    audioBytes -= freedBytes;
                    tempSize = StorageInfoUtils.splitSizeWithUnitAlt(audioBytes);
                    audioSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    audioCount = audioFiles.size();
                    audioCountText.setText(audioCount+"");
                    if(audioCount==0){
                        audioBytes = 0;
                        tempSize = StorageInfoUtils.splitSizeWithUnitAlt(audioBytes);
                    audioSizeText.setText(sizeFormatter.format("", "",tempSize.value) + " " + tempSize.unit);
                    }
                }
               // Recomputed from all six totals rather than decremented, so a category reset to 0
               // above is reflected in the header.
               totalBytes = downloadBytes+imageBytes+videoBytes+audioBytes+documentBytes+appBytes;
               totalSize =StorageInfoUtils.splitSizeWithUnit(totalBytes);

               suffixText.setText(totalSize.unit);
                // Sets the counter's text directly, with no count-up animation, since the total
                // only changes after a return.
                counterView.setText(sizeFormatter.format("", "",totalSize.value));
                Log.d("checkVal",freedBytes+" "+deletedCount);
                // The 150 ms delay puts the ad after this screen has redrawn with the new totals.
                // onBackPressed clears this pending runnable through removeCallbacksAndMessages.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // freedBytes is captured by value. Only a return that removed bytes, for a
                        // non-premium user, shows an interstitial.
                        if (freedBytes != 0 && !PrefsManager.getInstance(BackUpMobileDataActivity.this).getBoolean("is_premium")) {
                            showInterstitialAd();
                        }
                    }
                }, 150);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        if (handler != null) {
            // A null token removes all callbacks and messages posted to this handler, not just the
            // interstitial runnable.
            handler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }
    /**
     * Builds a dialog from the native-dialog layout with a close icon that dismisses it, then
     * requests a native ad into the dialog's placeholder. On failure the adDialog reference is
     * cleared, and the close handler checks it before dismissing.
     */
    private void showNativeAdDialog() {
        AdLoader adLoader =new AdLoader(this);
        adDialog = adLoader.createDialog(R.layout.native_dialog_layout, R.style.CustomDialog);
        ((ImageView)adDialog.findViewById(R.id.cross_image)).setOnClickListener(view->{
            if(adDialog!=null){
                adDialog.dismiss();
            }
        });
        adLoader.loadNativeAd(adDialog.findViewById(R.id.fl_adplaceholder_dialog),R.layout.ad_unified_dilog, AdFormat.MM_NATIVE_AM);
        adLoader.setAdListener(new AdLoader.AdListener() {
            @Override
            public void onAdFailed() {
                adDialog=null;
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onAdLoaded() {
        showNativeAdDialog();
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailedToLoad() {

    }
    /**
     * Shows through the loader built in onCreate, and only when AdConfig.enabled is set;
     * onActivityResult has already checked the freed bytes and the premium flag.
     */
    private void showInterstitialAd(){
        if(AdConfig.enabled){
            adLoader.show();
        }
    }
    @Override
    protected void onDestroy() {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        super.onDestroy();
    }
}
