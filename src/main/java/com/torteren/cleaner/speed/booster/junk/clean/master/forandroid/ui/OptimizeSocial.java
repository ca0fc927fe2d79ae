/*
 * Scans five media folders of messaging and social apps on external storage, then shows each
 * folder's file count, byte size and newest-item thumbnail as a tile the user can open for
 * cleaning. Once both storage permissions are granted, LoadMediaTask fills the per-category lists,
 * byte totals and count fields in the background, then draws them along with an animated grand
 * total. Tapping a tile stores that category's list in PrefsManager under DownloadBackupList and
 * starts GenericOptimizeSocialActivity with request code 1. onActivityResult reads the list back,
 * subtracts the freed bytes and redraws the tile, the cleaned total and the grand total.
 * Non-premium users get a native banner, and an interstitial may follow any result that freed
 * space.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledIcon;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.Metric;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.DialogUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageInfoUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdConfig;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdFormat;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.AdType;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.CounterView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.formatters.CounterFormatter;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity that also receives interstitial ad events. Each category keeps a parallel set of fields
 * (list, byte total, count, thumbnail and tile views), and the scan, render and result steps must
 * update that set together.
 */
public class OptimizeSocial extends Activity implements AdLoader.AdEventListener {

    RelativeLayout whatsappVideosLayout;
    RelativeLayout whatsappImagesLayout;
    RelativeLayout facebookLayout;

    /**
     * Assigned inside doInBackground rather than here, so these stay null until the scan starts;
     * facebookDir works the same way.
     */
    File whatsappImagesDir;
    File whatsappVideoDir;
    /**
     * Built when the activity object is constructed, from the external storage root, so the path
     * is fixed before any permission check; moviesMessengerDir does the same for the videos
     * folder.
     */
    File messengerDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Messenger");
    /**
     * Per-category lists of found files, each LabeledIcon holding an absolute path as its label.
     * Scans append to them, they are then sorted newest first, and onActivityResult replaces them
     * with the list returned through PrefsManager.
     */
    ArrayList<LabeledIcon> whatsappVideos = new ArrayList<>();
    ArrayList<LabeledIcon> whatsappImages = new ArrayList<LabeledIcon>();
    ArrayList<LabeledIcon> messengerImages = new ArrayList<>();
    RelativeLayout messengerImagesLayout;
    RelativeLayout messengerVideosLayout;
    ImageView backButton;
    ImageView facebookImageView;
    ImageView messengerVideoImageView;
    ImageView messengerImageView;
    ImageView whatsappVideoImageView;
    ImageView whatsappImageView;
    TextView facebookImagesCountText;
    TextView messengerVideosCountText;
    TextView messengerImagesCountText;
    TextView whatsappVideosCountText;
    TextView whatsappImagesCountText;
    TextView facebookSizeText;
    TextView messengerVideosSizeText;
    TextView messengerImagesSizeText;
    TextView whatsappVideosSizeText;
    TextView whatsappImagesSizeText;
    TextView cleanedSpaceText;
    RippleBackground rippleBackground;
    ProgressBar progressBar;
    ArrayList<LabeledIcon> facebookImages = new ArrayList<LabeledIcon>();
    /**
     * Running byte totals per category. The scan adds to them file by file, and each cleaning
     * result reduces them by the freed amount; a total is forced to 0 when its category's list
     * comes back empty.
     */
    long whatsappVideosBytes;
    long whatsappImagesBytes;
    long facebookImagesBytes;
    long messengerVideosBytes;
    long messengerImagesBytes;
    File facebookDir;
    File moviesMessengerDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies/Messenger");
    /**
     * Uptime in ms of the last accepted tile click, shared by all five tiles through
     * isClickAllowed; it starts at 0.
     */
    long lastClickTime;
    /**
     * Grand total split into a value and a unit by StorageInfoUtils, recomputed from the five byte
     * fields after the scan and after each result.
     */
    Metric totalSize;


    TextView totalSuffixText;
    /**
     * Main-thread handler used only to delay the interstitial after a result; onBackPressed clears
     * its pending callbacks.
     */
    Handler handler;

    /**
     * Rotating loading indicator images, started from onPreExecute and cleared and hidden in
     * onPostExecute.
     */
    ImageView outerCircleImage;
    ImageView innerCircleImage;
    ImageView circleImage;


    FrameLayout adContainer;
    RelativeLayout adBannerLayout;
    /**
     * Native-ad dialog built by showAdDialog. It is set to null when its ad fails, and the close
     * icon checks for null before dismissing.
     */
    private Dialog adDialog;

    /**
     * Assigned in the permission callback. Every size label written by the update methods and by
     * onActivityResult goes through it, and those paths can only run after that callback has
     * started the scan.
     */
    CounterFormatter sizeFormatter;

    CounterView counterView;

    /**
     * Gate for the tile clicks: false while scanning and true after onPostExecute, so a tile
     * cannot open a category whose list is still partial.
     */
    private boolean dataLoaded = false;


    private LoadMediaTask loadTask;

    /**
     * Scratch results reused by onActivityResult: displayedSize holds a category's remaining size,
     * and cleanedSize holds the running cleaned total.
     */
    private Metric displayedSize;
    private Metric cleanedSize;
    /**
     * Sum of bytes freed across all results during this activity's life; for example, returns of
     * 5,000,000 and then 3,000,000 give 8,000,000 before it is split into a value and a unit.
     */
    private long cleanedBytes = 0;
    private AdLoader adManager;

    /**
     * Thumbnails of each category's first list entry, which after sorting is its newest file. They
     * are built off the main thread in doInBackground and rebuilt on the main thread in
     * onActivityResult.
     */
    private Bitmap whatsappVideosThumb;
    private Bitmap whatsappImagesThumb;
    private Bitmap messengerImagesThumb;
    private Bitmap messengerVideosThumb;
    private Bitmap facebookImagesThumb;


    /**
     * Background scan in three stages. onPreExecute starts the spinner and hides the counter,
     * doInBackground walks the folders and builds the thumbnails, and onPostExecute fills every
     * tile. Results land in the activity's fields, which are never cleared, so running it a second
     * time on the same activity would double the lists and totals; it is started only from the
     * permission callback.
     */
    private class LoadMediaTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            // The scan order does not affect the results, since each scan method writes only its
            // own category's list, byte and count fields.
            whatsappImagesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Images");
            scanWhatsappImages(whatsappImagesDir);
            scanMessengerVideos(moviesMessengerDir);
            scanMessengerImages(messengerDir);

            whatsappVideoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Video");
            scanWhatsappVideos(whatsappVideoDir);
            facebookDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Facebook");
            scanFacebookImages(facebookDir);

            // Sorting must come before the thumbnails below, because index 0 is taken to be the
            // newest file.
            sortByDate(facebookImages);
            sortByDate(messengerImages);
            sortByDate(messengerVideos);
            sortByDate(whatsappImages);
            sortByDate(whatsappVideos);

            // Images are decoded from the path and cropped to 200 by 200; videos take a
            // full-screen-kind frame. A null thumbnail is handled in onPostExecute by falling back
            // to the placeholder drawable.
            if (messengerImages.size() > 0) {
                messengerImagesThumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile((messengerImages.get(0).getLabel())), 200, 200);
            }
            if (messengerVideos.size() > 0) {
                messengerVideosThumb = ThumbnailUtils.createVideoThumbnail(messengerVideos.get(0).getLabel(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            }
            if (whatsappImages.size() > 0) {
                whatsappImagesThumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile((whatsappImages.get(0).getLabel())), 200, 200);
            }
            if (whatsappVideos.size() > 0) {
                whatsappVideosThumb = ThumbnailUtils.createVideoThumbnail(whatsappVideos.get(0).getLabel(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            }
            if (facebookImages.size() > 0) {
                facebookImagesThumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile((facebookImages.get(0).getLabel())), 200, 200);
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns, so it can read the fields the
            // scan wrote and update the views.
            dataLoaded = true;
            stopCircleAnimation();
            rippleBackground.setVisibility(View.GONE);
            counterView.setVisibility(View.VISIBLE);
            totalSuffixText.setVisibility(View.VISIBLE);
            cleanedSpaceText.setVisibility(View.VISIBLE);

            // Example: 40,000,000 + 0 + 10,000,000 + 25,000,000 + 5,000,000 gives 80,000,000
            // bytes, which is then split into a display value and a unit.
            totalBytes = facebookImagesBytes + messengerImagesBytes + messengerVideosBytes + whatsappImagesBytes + whatsappVideosBytes;
            totalSize = StorageInfoUtils.splitSizeWithUnitAlt(totalBytes);

            // A zero total skips the counting animation and writes the unit straight into the
            // counter text. Otherwise the counter counts up from 0 to the value, and the unit goes
            // into the separate suffix view.
            if (totalSize.value == 0) {
                counterView.setText("0" + totalSize.unit);
            } else {
                counterView.setAutoFormat(false);
                counterView.setFormatter(new CounterFormatter());
                counterView.setAutoStart(false);
                counterView.setStartValue(0);
                counterView.setEndValue(totalSize.value);
                counterView.setIncrement(15.0f);
                counterView.setTimeInterval(20);
                totalSuffixText.setText(totalSize.unit);
                counterView.start();
            }


            // A tile gets its thumbnail, count and size only when its list has files. An empty
            // category just gets the placeholder image, and its count and size views keep whatever
            // the layout set.
            if (messengerImages.size() > 0) {
                if (messengerImagesThumb != null) {
                    messengerImageView.setImageBitmap(messengerImagesThumb);
                } else {
                    messengerImageView.setImageResource(R.drawable.empty_image);
                }
                messengerImagesCountText.setText("" + messengerImages.size());
                updateMessengerImagesSize(messengerImagesBytes);
            } else {
                messengerImageView.setImageResource(R.drawable.empty_image);
            }
            if (messengerVideos.size() > 0) {
                if (messengerVideosThumb != null) {
                    messengerVideoImageView.setImageBitmap(messengerVideosThumb);
                } else {
                    messengerVideoImageView.setImageResource(R.drawable.empty_video);
                }
                messengerVideosCountText.setText("" + messengerVideos.size());
                updateMessengerVideosSize(messengerVideosBytes);
            } else {
                messengerVideoImageView.setImageResource(R.drawable.empty_video);
            }
            if (whatsappImages.size() > 0) {
                if (whatsappImagesThumb != null) {
                    whatsappImageView.setImageBitmap(whatsappImagesThumb);
                } else {
                    whatsappImageView.setImageResource(R.drawable.empty_image);
                }
                whatsappImagesCountText.setText("" + whatsappImages.size());
                updateWhatsappImagesSize(whatsappImagesBytes);
            } else {
                whatsappImageView.setImageResource(R.drawable.empty_image);
            }
            if (whatsappVideos.size() > 0) {
                if (whatsappVideosThumb != null) {
                    whatsappVideoImageView.setImageBitmap(whatsappVideosThumb);
                } else {
                    whatsappVideoImageView.setImageResource(R.drawable.empty_video);
                }
                whatsappVideosCountText.setText("" + whatsappVideos.size());
                updateWhatsappVideosSize(whatsappVideosBytes);
            } else {
                whatsappVideoImageView.setImageResource(R.drawable.empty_video);
            }
            if (facebookImages.size() > 0) {
                if (facebookImagesThumb != null) {
                    facebookImageView.setImageBitmap(facebookImagesThumb);
                } else {
                    facebookImageView.setImageResource(R.drawable.empty_image);
                }
                facebookImagesCountText.setText("" + facebookImages.size());
                updateFacebookSize(facebookImagesBytes);
            } else {
                facebookImageView.setImageResource(R.drawable.empty_image);
            }
        }

        @Override
        protected void onPreExecute() {
            startCircleAnimation();

            counterView.setVisibility(View.INVISIBLE);
            totalSuffixText.setVisibility(View.GONE);
            dataLoaded = false;
        }
    }


    /**
     * Cancels the scan and any pending delayed interstitial when the user leaves with back; the
     * back arrow view routes here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    // Sorts newest files first.
    private void sortByDate(ArrayList<LabeledIcon> list) {
        // Returns the sign of the difference instead of casting the long gap to int, so large gaps
        // cannot wrap. Example: o1 modified at 1,000 and o2 at 5,000 gives val 4,000 > 0, so o1
        // sorts after o2 and the newer file comes first. Each comparison reads lastModified from
        // disk again.
        Collections.sort(list, new Comparator<LabeledIcon>() {
            @Override
            public int compare(LabeledIcon o1, LabeledIcon o2) {
                File a = new File(o1.getLabel());
                File b = new File(o2.getLabel());
                long val = b.lastModified() - a.lastModified();
                if (val > 0)
                    return 1;
                else if (val == 0)
                    return 0;
                else
                    return -1;
            }
        });
    }


    /**
     * Binds the views and wires the back button and tile clicks. The scan, the formatter and ad
     * loading start only inside the permission callback, so storage is not read before both
     * storage permissions are granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize_social);
        facebookLayout = (RelativeLayout) findViewById(R.id.rl_fb_img);
        final RelativeLayout facebookImagesCheckBoxLayout = (RelativeLayout) findViewById(R.id.rl_cb_fb_img);
        final CheckBox facebookImagesCheckBox = (CheckBox) findViewById(R.id.cb_fb_img);
        final Button deleteButton = (Button) findViewById(R.id.delBtn);
        final Button moveButton = (Button) findViewById(R.id.moveBtn);
        totalSuffixText = (TextView) findViewById(R.id.sufix);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        adBannerLayout = findViewById(R.id.rl_adVIew);

        Bundle bundle = new Bundle();
        // Logs the screen opening, with an empty parameter bundle.
        MyApp.getAnalytics().logEvent("optimizesocial_activity_click", bundle);

        counterView = (CounterView) findViewById(R.id.textCounter);

        messengerImagesLayout = (RelativeLayout) findViewById(R.id.rl_msngr_img);
        RelativeLayout messengerImagesCheckBoxLayout = (RelativeLayout) findViewById(R.id.rl_cb_msngr_img);
        final CheckBox messengerImagesCheckBox = (CheckBox) findViewById(R.id.cb_msngr_img);
        messengerVideosLayout = (RelativeLayout) findViewById(R.id.rl_msngr_vid);
        RelativeLayout messengerVideosCheckBoxLayout = (RelativeLayout) findViewById(R.id.rl_cb_msngr_vid);
        final CheckBox messengerVideosCheckBox = (CheckBox) findViewById(R.id.cb_msngr_vid);
        final TextView loadingDataText = (TextView) findViewById(R.id.tv_loadind_data);
        whatsappVideosLayout = (RelativeLayout) findViewById(R.id.rl_whtsapp_videos);
        final CheckBox whatsappVideosCheckBox = (CheckBox) findViewById(R.id.cb_whtsapp_videos);
        RelativeLayout whatsappVideosCheckBoxLayout = (RelativeLayout) findViewById(R.id.rl_cb_whtsapp_videos);
        whatsappImagesLayout = (RelativeLayout) findViewById(R.id.rl_whtsapp_images);
        RelativeLayout whatsappImagesCheckBoxLayout = (RelativeLayout) findViewById(R.id.rl_cb_whtsapp_images);
        final CheckBox whatsappImagesCheckBox = (CheckBox) findViewById(R.id.cb_whtsapp_images);
        backButton = (ImageView) findViewById(R.id.iv_back_btn);
        facebookImageView = (ImageView) findViewById(R.id.iv_fb);
        messengerVideoImageView = (ImageView) findViewById(R.id.iv_msngr_vid);
        messengerImageView = (ImageView) findViewById(R.id.iv_msngr_img);
        whatsappVideoImageView = (ImageView) findViewById(R.id.iv_whtsap_vid);
        whatsappImageView = (ImageView) findViewById(R.id.iv_whtsap_img);
        facebookImagesCountText = (TextView) findViewById(R.id.fb_total_images);
        messengerVideosCountText = (TextView) findViewById(R.id.msngr_total_vid);
        messengerImagesCountText = (TextView) findViewById(R.id.msngr_total_img);
        whatsappVideosCountText = (TextView) findViewById(R.id.whtsapp_total_vid);
        whatsappImagesCountText = (TextView) findViewById(R.id.whtsapp_total_img);
        facebookSizeText = (TextView) findViewById(R.id.tv_fb_size);
        messengerVideosSizeText = (TextView) findViewById(R.id.tv_msngr_vid_size);
        messengerImagesSizeText = (TextView) findViewById(R.id.tv_msngr_img_size);
        whatsappVideosSizeText = (TextView) findViewById(R.id.tv_whtsapp_vid_size);
        whatsappImagesSizeText = (TextView) findViewById(R.id.tv_whtsapp_img_size);
        cleanedSpaceText = (TextView) findViewById(R.id.tv_selected_junk);
        TextView mediaSizeWithUnitText = (TextView) findViewById(R.id.tv_data_size);
        adContainer = (FrameLayout) findViewById(R.id.native_admob_container);
        rippleBackground = (RippleBackground) findViewById(R.id.content);

        outerCircleImage = (ImageView) findViewById(R.id.circle_iv);
        innerCircleImage = (ImageView) findViewById(R.id.circle_bit_iv);
        circleImage = (ImageView) findViewById(R.id.circle_image_view);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        handler = new Handler();

        // onGranted is the only place that creates the scan task, the size formatter and the
        // interstitial loader. Without that callback, dataLoaded stays false and no tile responds
        // to clicks.
        Permissions.check(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                loadTask = new LoadMediaTask();
                loadTask.execute();
                sizeFormatter = new CounterFormatter();

                // Interstitial loader that receives this activity twice, which implements
                // AdLoader.AdEventListener. showInterstitialAd uses it after a cleaning result,
                // and a load failure arrives in onAdFailedToLoad.
                adManager = new AdLoader(OptimizeSocial.this, OptimizeSocial.this, AdType.INTER_AM);

                // Users with the is_premium preference set get no native banner. For everyone
                // else, the banner layout is shown or hidden depending on whether the ad loads.
                if (!PrefsManager.getInstance(OptimizeSocial.this).getBoolean("is_premium")) {
                    AdLoader adLoader = new AdLoader(OptimizeSocial.this);
                    adLoader.loadNativeAd(adContainer, R.layout.ad_unified_small, AdFormat.NATIVE_AD_BANNER);
                    adLoader.setAdListener(new AdLoader.AdListener() {
                        @Override
                        public void onAdFailed() {
                            adBannerLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            adBannerLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        });

        // Every tile follows the same steps: require a finished scan and a free click window, then
        // either hand the category to GenericOptimizeSocialActivity or show an empty-folder
        // dialog. The list travels through PrefsManager under DownloadBackupList rather than in
        // the Intent. The title string put in DownloadBackup is what onActivityResult later
        // matches to find the category.
        messengerImagesLayout.setOnClickListener(view -> {
            if (dataLoaded && isClickAllowed()) {
                if (messengerImagesCount > 0) {
                    Intent messengerImagesIntent = new Intent(this, GenericOptimizeSocialActivity.class);
                    messengerImagesIntent.putExtra("DownloadBackup", getString(R.string.messenger_images_title));
                    messengerImagesIntent.putExtra("DownloadBackupCount", messengerImagesCount);
                    messengerImagesIntent.putExtra("DownloadBackupSize", messengerImagesBytes);
                    // Must be stored before the screen starts, because onActivityResult reads the
                    // same key back as the updated list for this category.
                    PrefsManager.getInstance(OptimizeSocial.this).putObjectList("DownloadBackupList", messengerImages);
                    startActivityForResult(messengerImagesIntent, 1);
                } else {
                    DialogUtils.showDialog(OptimizeSocial.this, "Empty folder",
                            "No Messenger Images found in this device.", (dialog, which) -> {

                    });
                }
            }
        });

        whatsappImagesLayout.setOnClickListener(view -> {
            if (dataLoaded && isClickAllowed()) {
                if (whatsappImagesCount > 0) {
                    Intent whatsappImagesIntent = new Intent(this, GenericOptimizeSocialActivity.class);
                    whatsappImagesIntent.putExtra("DownloadBackup", getString(R.string.whatsapp_images_title));
                    whatsappImagesIntent.putExtra("DownloadBackupCount", whatsappImagesCount);
                    whatsappImagesIntent.putExtra("DownloadBackupSize", whatsappImagesBytes);
                    PrefsManager.getInstance(OptimizeSocial.this).putObjectList("DownloadBackupList", whatsappImages);
                    startActivityForResult(whatsappImagesIntent, 1);
                } else {
                    DialogUtils.showDialog(OptimizeSocial.this, "Empty folder",
                            "No WhatsApp Images found in this device.", (dialog, which) -> {

                    });
                }
            }
        });

        whatsappVideosLayout.setOnClickListener(view -> {
            if (dataLoaded && isClickAllowed()) {
                if (whatsappVideosCount > 0) {
                    Intent whatsappVideosIntent = new Intent(this, GenericOptimizeSocialActivity.class);
                    whatsappVideosIntent.putExtra("DownloadBackup", getString(R.string.whatsapp_videos_title));
                    whatsappVideosIntent.putExtra("DownloadBackupCount", whatsappVideosCount);
                    whatsappVideosIntent.putExtra("DownloadBackupSize", whatsappVideosBytes);
                    PrefsManager.getInstance(OptimizeSocial.this).putObjectList("DownloadBackupList", whatsappVideos);
                    startActivityForResult(whatsappVideosIntent, 1);
                    // This is the only tile that shows the progress bar; onResume hides it again
                    // when the activity comes back to the front.
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    DialogUtils.showDialog(OptimizeSocial.this, "Empty folder",
                            "No WhatsApp Videos found in this device.", (dialog, which) -> {

                    });
                }
            }
        });

        messengerVideosLayout.setOnClickListener(view -> {
            if (dataLoaded && isClickAllowed()) {
                if (messengerVideosCount > 0) {
                    Intent messengerVideosIntent = new Intent(this, GenericOptimizeSocialActivity.class);
                    messengerVideosIntent.putExtra("DownloadBackup", getString(R.string.messenger_videos_title));
                    messengerVideosIntent.putExtra("DownloadBackupCount", messengerVideosCount);
                    messengerVideosIntent.putExtra("DownloadBackupSize", messengerVideosBytes);
                    PrefsManager.getInstance(OptimizeSocial.this).putObjectList("DownloadBackupList", messengerVideos);
                    startActivityForResult(messengerVideosIntent, 1);
                } else {
                    DialogUtils.showDialog(OptimizeSocial.this, "Empty folder",
                            "No Messenger Videos found in this device.", (dialog, which) -> {

                    });
                }
            }
        });

        facebookLayout.setOnClickListener(view -> {
            if (dataLoaded && isClickAllowed()) {
                if (facebookImagesCount > 0) {
                    Intent facebookImagesIntent = new Intent(this, GenericOptimizeSocialActivity.class);
                    facebookImagesIntent.putExtra("DownloadBackup", getString(R.string.facebook_images_title));
                    facebookImagesIntent.putExtra("DownloadBackupCount", facebookImagesCount);
                    facebookImagesIntent.putExtra("DownloadBackupSize", facebookImagesBytes);
                    PrefsManager.getInstance(OptimizeSocial.this).putObjectList("DownloadBackupList", facebookImages);
                    startActivityForResult(facebookImagesIntent, 1);
                } else {
                    DialogUtils.showDialog(OptimizeSocial.this, "Empty folder",
                            "No Facebook Images found in this device.", (dialog, which) -> {
                            });
                }
            }
        });

    }

    /**
     * Stops the scan if the activity is destroyed while it is still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            loadTask.cancel(true);
        }


    }

    /**
     * Runs on first start and again after returning from a category screen, hiding the progress
     * bar that the video tile turns on.
     */
    @Override
    protected void onResume() {
        super.onResume();

        progressBar.setVisibility(View.GONE);


    }

    /**
     * Fallback for a failed interstitial. It builds a native-ad dialog from native_dialog_layout,
     * wires its close icon, and loads an ad into the dialog's placeholder frame.
     */
    private void showAdDialog() {
        AdLoader adLoader = new AdLoader(this);
        adDialog = adLoader.createDialog(R.layout.native_dialog_layout, R.style.CustomDialog);
        ImageView crossImageView = adDialog.findViewById(R.id.cross_image);
        crossImageView.setOnClickListener(view -> {
            if (adDialog != null) {
                adDialog.dismiss();
            }
        });
        FrameLayout frameLayout = adDialog.findViewById(R.id.fl_adplaceholder_dialog);
        adLoader.loadNativeAd(frameLayout, R.layout.ad_unified_dilog, AdFormat.MM_NATIVE_AM);
        adLoader.setAdListener(new AdLoader.AdListener() {
            @Override
            public void onAdFailed() {
                adDialog = null;
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Shows the interstitial only when the global AdConfig.enabled flag is on and the loader
     * exists; the loader is created only after permission was granted.
     */
    private void showInterstitialAd() {
        if (AdConfig.enabled) {
            if (adManager != null) {
                adManager.show();
            }
        }
    }

    @Override
    public void onAdLoaded() {

    }

    /**
     * An interstitial load failure leads straight to the native-ad dialog instead.
     */
    @Override
    public void onAdFailedToLoad() {
        showAdDialog();
    }

    @Override
    public void onAdClosed() {
    }

    /**
     * Spins the outer ring once every 6 seconds and the inner ring once every 3 seconds around
     * their own centres. Both turn at constant speed and repeat until stopCircleAnimation clears
     * them.
     */
    private void startCircleAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Set up the animation
        rotateAnimation.setDuration(6000);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        outerCircleImage.startAnimation(rotateAnimation);

        RotateAnimation rotateAnimation2 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation2.setDuration(3000);
        rotateAnimation2.setRepeatMode(Animation.INFINITE);
        rotateAnimation2.setRepeatCount(Animation.INFINITE);
        rotateAnimation2.setInterpolator(new LinearInterpolator());
        rotateAnimation2.setStartTime(1000);
        innerCircleImage.startAnimation(rotateAnimation2);

    }

    /**
     * Clears both rotations and hides all three circle images; nothing in this activity makes them
     * visible again afterwards.
     */
    private void stopCircleAnimation() {
        outerCircleImage.clearAnimation();
        innerCircleImage.clearAnimation();
        outerCircleImage.setVisibility(View.GONE);
        innerCircleImage.setVisibility(View.GONE);
        circleImage.setVisibility(View.GONE);
    }

    /**
     * Handles the return from GenericOptimizeSocialActivity. It expects the freed bytes in result,
     * the category title in activity, and the updated list under DownloadBackupList; only the
     * block whose title string matches does any work.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            long freedBytes = data.getLongExtra("result", 0L);
            String activity = data.getStringExtra("activity");
            int checkBoxCount = data.getIntExtra("selectedsize",0);

            // The shared key holds whatever the category screen last wrote, so it is read once
            // here and assigned only inside the matching title block.
            ArrayList<LabeledIcon> tempList = PrefsManager.getInstance(OptimizeSocial.this).getObjectList("DownloadBackupList", LabeledIcon.class);

            // Example: with whatsappVideosBytes at 50,000,000 and 20,000,000 freed, the tile shows
            // 30,000,000 and cleanedBytes grows by 20,000,000.
            if (activity.equals(getString(R.string.whatsapp_videos_title))) {
                whatsappVideos = tempList;
                cleanedBytes = cleanedBytes + freedBytes;
                cleanedSize = StorageInfoUtils.splitSizeWithUnitAlt(cleanedBytes);
                cleanedSpaceText.setText("Cleaned Space: " + sizeFormatter.format("","",cleanedSize.value) + " " + cleanedSize.unit);

                whatsappVideosBytes = whatsappVideosBytes - freedBytes;
                displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(whatsappVideosBytes);
                whatsappVideosSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);

                whatsappVideosCount = whatsappVideos.size();
                whatsappVideosCountText.setText("" + whatsappVideosCount);
                // An emptied category is reset to zero bytes and the placeholder, whatever the
                // subtraction left. Otherwise the newest remaining file, at index 0 of the
                // returned list, supplies a new thumbnail, and a null thumbnail keeps the old
                // image.
                if (whatsappVideosCount == 0) {
                    whatsappVideoImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_video));
                    whatsappVideosBytes = 0;
                    displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(whatsappVideosBytes);
                    whatsappVideosSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);
                } else {
                    whatsappVideosThumb = ThumbnailUtils.createVideoThumbnail(whatsappVideos.get(0).getLabel(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    if (whatsappVideosThumb != null) {
                        whatsappVideoImageView.setImageBitmap(whatsappVideosThumb);
                    }
                }
            }

            if (activity.equals(getString(R.string.whatsapp_images_title))) {
                whatsappImages = tempList;
                cleanedBytes = cleanedBytes + freedBytes;
                cleanedSize = StorageInfoUtils.splitSizeWithUnitAlt(cleanedBytes);
                cleanedSpaceText.setText("Cleaned Space: " + sizeFormatter.format("","",cleanedSize.value) + " " + cleanedSize.unit);

                whatsappImagesBytes = whatsappImagesBytes - freedBytes;
                displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(whatsappImagesBytes);
                whatsappImagesSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);

                whatsappImagesCount = whatsappImages.size();
                whatsappImagesCountText.setText("" + whatsappImagesCount);
                if (whatsappImagesCount == 0) {
                    whatsappImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_image));
                    whatsappImagesBytes = 0;
                    displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(whatsappImagesBytes);
                    whatsappImagesSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);
                } else {
                    whatsappImagesThumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile((whatsappImages.get(0).getLabel())), 200, 200);
                    if (whatsappImagesThumb != null) {
                        whatsappImageView.setImageBitmap(whatsappImagesThumb);
                    }
                }
            }
            if (activity.equals(getString(R.string.messenger_videos_title))) {
                messengerVideos = tempList;
                cleanedBytes = cleanedBytes + freedBytes;
                cleanedSize = StorageInfoUtils.splitSizeWithUnit(cleanedBytes);
                cleanedSpaceText.setText("Cleaned Space: " + sizeFormatter.format("","",cleanedSize.value) + " " + cleanedSize.unit);

                messengerVideosBytes = messengerVideosBytes - freedBytes;
                displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(messengerVideosBytes);
                messengerVideosSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);

                messengerVideosCount = messengerVideos.size();
                messengerVideosCountText.setText("" + messengerVideosCount);
                if (messengerVideosCount == 0) {
                    messengerVideoImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_video));
                    messengerVideosBytes = 0;
                    displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(messengerVideosBytes);
                    messengerVideosSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);
                } else {
                    messengerVideosThumb = ThumbnailUtils.createVideoThumbnail(messengerVideos.get(0).getLabel(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    if (messengerVideosThumb != null) {
                        messengerVideoImageView.setImageBitmap(messengerVideosThumb);
                    }
                }
            }
            if (activity.equals(getString(R.string.messenger_images_title))) {
                messengerImages = tempList;
                cleanedBytes = cleanedBytes + freedBytes;
                cleanedSize = StorageInfoUtils.splitSizeWithUnitAlt(cleanedBytes);
                cleanedSpaceText.setText("Cleaned Space: " + sizeFormatter.format("","",cleanedSize.value) + " " + cleanedSize.unit);

                messengerImagesBytes = messengerImagesBytes - freedBytes;
                displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(messengerImagesBytes);
                messengerImagesSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);

                messengerImagesCount = messengerImages.size();
                messengerImagesCountText.setText("" + messengerImagesCount);
                if (messengerImagesCount == 0) {
                    messengerImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_image));
                    messengerImagesBytes = 0;
                    displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(messengerImagesBytes);
                    messengerImagesSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);
                } else {
                    messengerImagesThumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile((messengerImages.get(0).getLabel())), 200, 200);
                    if (messengerImagesThumb != null) {
                        messengerImageView.setImageBitmap(messengerImagesThumb);
                    }
                }
            }
            if (activity.equals(getString(R.string.facebook_images_title))) {
                facebookImages = tempList;
                cleanedBytes = cleanedBytes + freedBytes;
                cleanedSize = StorageInfoUtils.splitSizeWithUnitAlt(cleanedBytes);
                cleanedSpaceText.setText("Cleaned Space: " + sizeFormatter.format("","",cleanedSize.value) + " " + cleanedSize.unit);

                facebookImagesBytes = facebookImagesBytes - freedBytes;
                displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(facebookImagesBytes);
                facebookSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);

                facebookImagesCount = facebookImages.size();
                facebookImagesCountText.setText("" + facebookImagesCount);
                if (facebookImagesCount == 0) {
                    facebookImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_image));
                    facebookImagesBytes = 0;
                    displayedSize = StorageInfoUtils.splitSizeWithUnitAlt(facebookImagesBytes);
                    facebookSizeText.setText(sizeFormatter.format("","",displayedSize.value) + " " +displayedSize.unit);
                } else {
                    facebookImagesThumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile((facebookImages.get(0).getLabel())), 200, 200);
                    if (facebookImagesThumb != null) {
                        facebookImageView.setImageBitmap(facebookImagesThumb);
                    }
                }
            }

            // Grand total recomputed from the updated byte fields and written straight into the
            // counter, without the counting animation.
            totalBytes = facebookImagesBytes + messengerImagesBytes + messengerVideosBytes + whatsappImagesBytes + whatsappVideosBytes;
            totalSize = StorageInfoUtils.splitSizeWithUnit(totalBytes);
            totalSuffixText.setText(totalSize.unit);
            counterView.setText(sizeFormatter.format("","",totalSize.value ));
            Log.d("checkVal",freedBytes +" "+checkBoxCount);
            // After 150 ms, a result that freed any bytes can trigger the interstitial for
            // non-premium users. A zero freed amount, including a missing result extra (which
            // defaults to 0), shows nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(freedBytes != 0 && !PrefsManager.getInstance(OptimizeSocial.this).getBoolean("is_premium")){
                        showInterstitialAd();
                    }
                }
            },150);

        }
    }

    /**
     * Recursively collects .jpg, .png and .gif files, matched case-insensitively so IMG_1.JPG
     * counts, into whatsappImages and adds their sizes. A missing dir gives a null listing, but
     * isDirectory() is then false, so the loop is skipped. The count is refreshed after every
     * directory, nested ones included, so it ends equal to the list size.
     */
    public void scanWhatsappImages(File dir) {
        File listFile[] = dir.listFiles();

        if (dir.isDirectory()) {
            for (File file : listFile) {
                if (file.isFile()) {
                    if (file.getAbsoluteFile().getName().toLowerCase().endsWith(".jpg") || file.getAbsoluteFile().getName().toLowerCase().endsWith(".png") || file.getAbsoluteFile().getName().toLowerCase().endsWith(".gif")) {
                        LabeledIcon labeledIcon = new LabeledIcon(file.getAbsolutePath(), false, null);
                        whatsappImages.add(labeledIcon);
                        whatsappImagesBytes = whatsappImagesBytes + file.length();
                    }
                } else {
                    scanWhatsappImages(file);
                }
            }
            whatsappImagesCount = whatsappImages.size();
        }
        Log.d("message", " size " + whatsappImages.size());
    }

    /**
     * Same recursive walk as scanWhatsappImages, but for video extensions, filling whatsappVideos
     * and whatsappVideosBytes. Files that do not match are skipped, and every subfolder is
     * descended into.
     */
    public void scanWhatsappVideos(File dir) {
        File listFile[] = dir.listFiles();
        if (dir.isDirectory()) {
            for (File file : listFile) {
                if (file.isFile()) {
                    if (file.getName().toLowerCase().endsWith(".flv") || file.getName().toLowerCase().endsWith(".avi") || file.getName().toLowerCase().endsWith(".mov") || file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith("mpg") || file.getName().toLowerCase().endsWith(".wmv") || file.getName().toLowerCase().endsWith(".3gp") || file.getName().toLowerCase().endsWith(".asf")) {
                        LabeledIcon labeledIcon = new LabeledIcon(file.getAbsolutePath(), false, null);
                        whatsappVideos.add(labeledIcon);
                        whatsappVideosBytes = whatsappVideosBytes + file.length();
                    }
                } else {
                    scanWhatsappVideos(file);
                }
            }
            whatsappVideosCount = whatsappVideos.size();
        }
        Log.d("message", " size " + whatsappVideos.size());
    }

    /**
     * Formats a byte count into a value plus a unit for the tile. Here the value and unit are
     * joined with no space, while onActivityResult inserts one.
     */
    public void updateFacebookSize(long size) {
        Metric totalSize = StorageInfoUtils.splitSizeWithUnitAlt(size);
        facebookSizeText.setText(sizeFormatter.format("","",totalSize.value) + totalSize.unit);
    }

    /**
     * Returns at once when the folder does not exist, then walks it recursively like
     * scanWhatsappImages to fill messengerImages and messengerImagesBytes. The final println runs
     * once for every folder visited, nested ones included.
     */
    public void scanMessengerImages(File f) {

        if (!f.exists()) return;

        if (f.isDirectory()) {
            File listFile[] = f.listFiles();
            for (File file : listFile) {
                if (file.isFile()) {
                    if (file.getAbsoluteFile().getName().toLowerCase().endsWith(".jpg") || file.getAbsoluteFile().getName().toLowerCase().endsWith(".png") || file.getAbsoluteFile().getName().toLowerCase().endsWith(".gif")) {
                        LabeledIcon labeledIcon = new LabeledIcon(file.getAbsolutePath(), false, null);
                        messengerImages.add(labeledIcon);
                        messengerImagesBytes = messengerImagesBytes + file.length();
                    }
                } else {
                    scanMessengerImages(file);
                }
            }
            messengerImagesCount = messengerImages.size();
        }
        System.out.println("Deleted file/folder: " + f.getAbsolutePath());
    }

    /**
     * Used only by onPostExecute for a non-empty category; the result path in onActivityResult
     * formats its labels inline instead.
     */
    public void updateWhatsappVideosSize(long size) {
        Metric totalSize = StorageInfoUtils.splitSizeWithUnitAlt(size);
        whatsappVideosSizeText.setText(sizeFormatter.format("","",totalSize.value) + totalSize.unit);
    }

    public void updateWhatsappImagesSize(long size) {
        Metric totalSize = StorageInfoUtils.splitSizeWithUnitAlt(size);
        whatsappImagesSizeText.setText(sizeFormatter.format("","",totalSize.value) + totalSize.unit);
    }

    /**
     * Returns early for a missing folder, then collects image files recursively into
     * facebookImages and facebookImagesBytes, refreshing facebookImagesCount after each directory.
     */
    public void scanFacebookImages(File f) {

        if (!f.exists()) return;

        if (f.isDirectory()) {
            File listFile[] = f.listFiles();
            for (File file : listFile) {
                if (file.isFile()) {
                    if (file.getAbsoluteFile().getName().toLowerCase().endsWith(".jpg") || file.getAbsoluteFile().getName().toLowerCase().endsWith(".png") || file.getAbsoluteFile().getName().toLowerCase().endsWith(".gif")) {
                        LabeledIcon labeledIcon = new LabeledIcon(file.getAbsolutePath(), false, null);
                        facebookImages.add(labeledIcon);
                        facebookImagesBytes = facebookImagesBytes + file.length();
                    }
                } else {
                    scanFacebookImages(file);
                }
            }
            facebookImagesCount = facebookImages.size();
        }
        System.out.println("Deleted file/folder: " + f.getAbsolutePath());
    }

    /**
     * Writes the messenger images tile's size label, using the same format as the other update
     * methods.
     */
    public void updateMessengerImagesSize(long size) {

        Metric totalSize = StorageInfoUtils.splitSizeWithUnitAlt(size);
        messengerImagesSizeText.setText(sizeFormatter.format("","",totalSize.value) + totalSize.unit);
    }

    /**
     * Returns early for a missing folder, then collects video files recursively into
     * messengerVideos and messengerVideosBytes, refreshing messengerVideosCount after each
     * directory.
     */
    public void scanMessengerVideos(File f) {

        if (!f.exists()) return;

        if (f.isDirectory()) {
            File listFile[] = f.listFiles();
            for (File file : listFile) {
                if (file.isFile()) {
                    if (file.getName().toLowerCase().endsWith(".flv") || file.getName().toLowerCase().endsWith(".avi") || file.getName().toLowerCase().endsWith(".mov") || file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith("mpg") || file.getName().toLowerCase().endsWith(".wmv") || file.getName().toLowerCase().endsWith(".3gp") || file.getName().toLowerCase().endsWith(".asf")) {
                        LabeledIcon labeledIcon = new LabeledIcon(file.getAbsolutePath(), false, null);
                        messengerVideos.add(labeledIcon);
                        messengerVideosBytes = messengerVideosBytes + file.length();
                    }
                } else {
                    scanMessengerVideos(file);
                }
            }
            messengerVideosCount = messengerVideos.size();
        }
        System.out.println("Deleted file/folder: " + f.getAbsolutePath());
    }

    public void updateMessengerVideosSize(long size) {
        Metric totalSize = StorageInfoUtils.splitSizeWithUnitAlt(size);
        messengerVideosSizeText.setText(sizeFormatter.format("","",totalSize.value) + totalSize.unit);
    }

    // Allows at most one click every two seconds.
    public boolean isClickAllowed() {
        // A rejected click leaves lastClickTime unchanged, so the window is measured from the last
        // accepted click. Example: with a click accepted at 10,000 ms, a tap at 11,500 is refused
        // (1,500 < 2,000), and one at 12,000 passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Declared apart from the other lists but handled the same way: scanMessengerVideos fills it,
     * and onActivityResult replaces it.
     */
    ArrayList<LabeledIcon> messengerVideos = new ArrayList<>();
    /**
     * Counts set by the scan methods and by onActivityResult. The tile click handlers test these
     * rather than the list sizes, and pass them on as DownloadBackupCount.
     */
    private long messengerVideosCount;
    private long messengerImagesCount;
    private long whatsappVideosCount;
    private long whatsappImagesCount;
    /**
     * Sum of the five byte fields, recomputed in onPostExecute and in onActivityResult.
     */
    private long totalBytes;

    private long facebookImagesCount;
}
