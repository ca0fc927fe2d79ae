/*
 * Drives the social-media cleaner screens end to end under Robolectric. The tests write WhatsApp
 * and Messenger media files of fixed sizes and ages under external storage (the last test writes
 * none), open OptimizeSocial, wait for its scan and read counts, sizes or the grand total from its
 * views. The first two tests then open the WhatsApp images list in GenericOptimizeSocialActivity,
 * tick rows, delete or move them, and check which files remain and the result intent that goes
 * back to OptimizeSocial. Waiting, reading view text, finding list rows and the move flow come
 * from BackupTest helpers.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.BackupTest.text;
import static com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.BackupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;


import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.GenericOptimizeSocialActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.OptimizeSocial;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocialCleanerTest {

    /** PrefsManager keeps the first test's preferences in a static, RxBus its subscribers; storage is granted and a device has a media provider. */
    @org.junit.Before
    public void freshPrefsStorageAndMediaProvider() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(RxBus.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider holds no rows for the test's files.
        ShadowContentResolver.registerProviderInternal("media", new BackupTest.NoRowsMediaProvider());
    }

    @org.junit.After
    public void tearDown() {
        // The move's copy step makes an (empty) folder named after each file in the working directory.
        for (String name : new String[]{"IMG-1.jpg", "IMG-2.jpg", "IMG-3.png"}) new File(name).delete();
    }

    @Test
    public void scanSelectTwoWhatsAppImagesDeleteUpdatesTotals() throws IOException {
        // Ages 1 to 3 become modification times one minute apart, so IMG-3 is newest and IMG-1
        // oldest; the list order and the group thumbnail asserted below follow from this.
        File img1 = file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 1000, 1);
        File img2 = file("WhatsApp/Media/WhatsApp Images/Sent/IMG-2.jpg", 2000, 2);
        File img3 = file("WhatsApp/Media/WhatsApp Images/IMG-3.png", 3000, 3);
        // IMG-3 is given real PNG content so it can be decoded into the thumbnail bitmap;
        // setLength below then sets the file back to exactly 3000 bytes so the size totals stay
        // round.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", img3);
        try (RandomAccessFile out = new RandomAccessFile(img3, "rw")) {
            out.setLength(3000);
        }
        file("WhatsApp/Media/WhatsApp Video/VID-1.mp4", 4000, 4);
        file("Pictures/Messenger/m.jpg", 5000, 5);
        file("Movies/Messenger/mv.3gp", 500, 6);
        // DCIM/Facebook does not exist: an empty group.

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-looper tasks due within three seconds before the card is tapped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        main.findViewById(R.id.rl_opt_social).performClick();
        // The click only records the start request; the test builds OptimizeSocial from that
        // intent itself.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OptimizeSocial.class.getName(), started.getComponent().getClassName());
        OptimizeSocial social = Robolectric.buildActivity(OptimizeSocial.class, started).setup().get();
        // waitFor polls until the total counter is shown, taken as the sign that the scan has
        // ended; the extra idle runs any UI updates still posted after it.
        waitFor(() -> social.findViewById(R.id.textCounter).getVisibility() == android.view.View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The image under Sent counts in the same group: 1000 + 2000 + 3000 = 6000 bytes in three
        // files.
        assertEquals("3", text(social, R.id.whtsapp_total_img));
        assertEquals("6 KB", text(social, R.id.tv_whtsapp_img_size));
        assertEquals("1", text(social, R.id.whtsapp_total_vid));
        assertEquals("4 KB", text(social, R.id.tv_whtsapp_vid_size));
        assertEquals("1", text(social, R.id.msngr_total_img));
        assertEquals("5 KB", text(social, R.id.tv_msngr_img_size));
        assertEquals("1", text(social, R.id.msngr_total_vid));
        assertEquals("500 Bytes", text(social, R.id.tv_msngr_vid_size));
        assertEquals("0 files", text(social, R.id.fb_total_images));
        // Grand total 6000 + 4000 + 5000 + 500 = 15500 bytes reads "15.5 KB", so a kilobyte here
        // is 1000 bytes; the number and its unit sit in two separate views.
        assertEquals("15.5 KB", text(social, R.id.textCounter) + text(social, R.id.sufix));
        // The newest WhatsApp image is the group's thumbnail; the empty Facebook group shows the placeholder.
        assertTrue(((ImageView) social.findViewById(R.id.iv_whtsap_img)).getDrawable() instanceof BitmapDrawable);
        // getCreatedFromResId tells which drawable resource the ImageView was given, here the
        // empty_image placeholder.
        assertEquals(R.drawable.empty_image, shadowOf(((ImageView) social.findViewById(R.id.iv_fb)).getDrawable()).getCreatedFromResId());

        social.findViewById(R.id.rl_whtsapp_images).performClick();
        Intent open = shadowOf(social).getNextStartedActivity();
        assertEquals(GenericOptimizeSocialActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<GenericOptimizeSocialActivity> screen = Robolectric.buildActivity(GenericOptimizeSocialActivity.class, open).setup();
        GenericOptimizeSocialActivity list = screen.get();
        assertEquals("3 images (6 KB)", text(list, R.id.tv_whtsap_total_size));
        // Newest first: IMG-3.png, IMG-2.jpg, IMG-1.jpg. Tick the first and the last.
        clickRow(list, 0);
        clickRow(list, 2);
        assertEquals("2 Selected", text(list, R.id.tv_item_selected));
        assertEquals("Size 4 KB", text(list, R.id.tv_whtsap_total_size));
        list.findViewById(R.id.delBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(list::isFinishing);

        assertFalse(img1.exists());
        assertTrue(img2.exists());
        assertFalse(img3.exists());
        Intent result = shadowOf(list).getResultIntent();
        // The result carries the freed bytes (3000 + 1000) and the number of deleted files.
        assertEquals(4000L, result.getLongExtra("result", 0));
        assertEquals(2, result.getIntExtra("selectedsize", 0));
        // Hands the list's result to OptimizeSocial as if it had returned: the group drops to 6000
        // − 4000 = 2000 bytes in one file and the total to 15500 − 4000 = 11500.
        shadowOf(social).receiveResult(open, shadowOf(list).getResultCode(), result);
        assertEquals("1", text(social, R.id.whtsapp_total_img));
        assertEquals("2 KB", text(social, R.id.tv_whtsapp_img_size));
        assertEquals("Cleaned Space: 4 KB", text(social, R.id.tv_selected_junk));
        assertEquals("11.5 KB", text(social, R.id.textCounter) + text(social, R.id.sufix));
        // Once the closed list is destroyed, none of its rows listens on the bus any more.
        screen.pause().stop().destroy();
        // The cast holds only while RxBus hands out its Subject itself; hasObservers is then true
        // if any row subscription survived destroy.
        assertFalse(((io.reactivex.subjects.Subject<Object>) RxBus.getInstance().toObservable()).hasObservers());
    }

    @Test
    public void moveKeepsTheImageWhoseCopyFails() throws IOException {
        File img1 = file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 1000, 1);
        // A sent image of the same name: the backup folder takes no second document of that name.
        File sent = file("WhatsApp/Media/WhatsApp Images/Sent/IMG-1.jpg", 2000, 2);
        File picked = BackupTest.pickableFolder(RuntimeEnvironment.getApplication());

        OptimizeSocial social = Robolectric.buildActivity(OptimizeSocial.class).setup().get();
        waitFor(() -> social.findViewById(R.id.textCounter).getVisibility() == android.view.View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        social.findViewById(R.id.rl_whtsapp_images).performClick();
        Intent open = shadowOf(social).getNextStartedActivity();
        GenericOptimizeSocialActivity list = Robolectric.buildActivity(GenericOptimizeSocialActivity.class, open).setup().get();
        // Ticks both IMG-1 rows at once.
        list.findViewById(R.id.cb_select_all).performClick();
        BackupTest.moveTo(list, picked);

        // Sent/IMG-1 (2000 bytes) took the name in the backup folder and was removed; the older
        // 1000-byte IMG-1 could not be copied beside it and stays, so only 2000 bytes count as
        // freed.
        File moved = new File(picked, "WhatsApp Images backup");
        assertEquals(2000, new File(moved, "IMG-1.jpg").length());
        assertFalse(sent.exists());
        assertTrue(img1.exists());
        assertEquals(2000L, shadowOf(list).getResultIntent().getLongExtra("result", 0));
    }

    @Test
    public void noMediaShowsZeroBytes() {
        // No media files are written, so every group is empty and the total reads "0 Bytes".
        OptimizeSocial social = Robolectric.buildActivity(OptimizeSocial.class).setup().get();
        waitFor(() -> social.findViewById(R.id.textCounter).getVisibility() == android.view.View.VISIBLE);
        assertEquals("0 Bytes", text(social, R.id.textCounter) + text(social, R.id.sufix));
    }

    private static void clickRow(Activity activity, int position) {
        // The images list is found under the id listview_whatspp_videos; clicking a row's root
        // view ticks or unticks it.
        BackupTest.row(activity, R.id.listview_whatspp_videos, position).findViewById(R.id.root).performClick();
    }

    private static File file(String path, int size, int age) throws IOException {
        // Creates a file of exactly size bytes under external storage, making missing parent
        // folders first.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(size);
        }
        // The modification time is a fixed base plus age minutes, so a larger age means a newer
        // file; 60_000L keeps the product in long arithmetic.
        f.setLastModified(1_600_000_000_000L + age * 60_000L);
        return f;
    }
}
