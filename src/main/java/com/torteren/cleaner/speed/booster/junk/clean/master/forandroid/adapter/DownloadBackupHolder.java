/*
 * Binds one file row. It picks a thumbnail from the file extension, mirrors the item's selected
 * flag in a display-only check box, and offers an expand button for media. The expand button opens
 * videos and audio in another app through a FileProvider URI, and shows images in a full-screen
 * preview dialog that the holder builds once. A row tap first reports the file to the static
 * OnFileSelectedListener, then flips the item's selection. Each holder also listens on the event
 * bus from construction, so a ToggleEvent selects or clears every item in the shared list.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.ToggleEvent;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledIcon;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.SmoothCheckBox;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

public class DownloadBackupHolder extends RecyclerView.ViewHolder {

    private ImageView appIcon, expandIcon;
    private SmoothCheckBox checkBox;
    private RelativeLayout rootLayout;
    /**
     * The adapter's own list, so a bus event changes selection for every row, including rows that
     * are off screen.
     */
    private List<LabeledIcon> items;
    /**
     * Static, so one listener serves every holder. Until setListener is called, row taps do
     * nothing at all, not even a change of selection.
     */
    public static OnFileSelectedListener listener;
    /**
     * Built once per holder in the constructor and reused by every bind of that holder.
     */
    private Dialog dialog;
    private ImageView previewImage;
    private ImageView backButton;
    private Button cancelButton;
    // Disposed by the adapter when the screen is destroyed.
    final Disposable subscription;

    public interface OnFileSelectedListener {
        void onFileSelected(String path, long size, int position, LabeledIcon model);
    }

    public DownloadBackupHolder(View itemView, List<LabeledIcon> items) {
        super(itemView);
        appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
        expandIcon = (ImageView) itemView.findViewById(R.id.iv_expand);
        checkBox = (SmoothCheckBox) itemView.findViewById(R.id.checkbox);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
        TextView tvAppName = (TextView) itemView.findViewById(R.id.tv_app_name);
        RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
        this.items = items;
        // Events are delivered on the main thread because syncSelection touches the check box.
        // Each live holder gets the same event and loops over the whole list, which gives the same
        // result however many holders there are.
        subscription = RxBus.getInstance().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(o -> syncSelection(o));

        // A translucent full-screen theme with no title. Being cancelable lets the back key close
        // it as well as the two buttons.
        dialog = new Dialog(itemView.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.full_view_dialog);
        // These views belong to the dialog's layout, not the row, so they are looked up on the
        // dialog.
        previewImage = (ImageView) dialog.findViewById(R.id.image);
        backButton = (ImageView) dialog.findViewById(R.id.iv_back_btn);
        cancelButton = (Button) dialog.findViewById(R.id.cancel_button);


    }

    // Applies a select-all toggle event to the check box and every item.
    private void syncSelection(Object obj) {
        // Any other bus object is ignored. Only this holder's check box is set here, and other
        // rows pick up the new flags through their own subscriptions or on their next bind.
        if (obj instanceof ToggleEvent) {
            boolean checked = ((ToggleEvent) obj).getChecked();
            if (checked) {
                checkBox.setChecked(true);
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(true);
                }
            } else {
                checkBox.setChecked(false);
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }
            }
        }
    }

    public void bind(final LabeledIcon item, final int position, final int totalItems) {
        // The check box is display only. Selection changes only through the row click or a bus
        // event.
        checkBox.setClickable(false);
        checkBox.setEnabled(false);

        // The item's label is treated as the file's path.
        final File file = new File(item.getLabel());
        // Replaced on every bind so the listener captures the file of the row currently shown.
        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Image, video and audio extensions are compared case-insensitively, so
                // "SONG.MP3" opens a player too.
                if (file.getName().toLowerCase().endsWith(".flv") || file.getName().toLowerCase().endsWith(".avi") ||
                        file.getName().toLowerCase().endsWith(".mov") ||
                        file.getName().toLowerCase().endsWith(".mp4") ||
                        file.getName().toLowerCase().endsWith(".mpg") ||
                        file.getName().toLowerCase().endsWith(".wmv") ||
                        file.getName().toLowerCase().endsWith(".3gp") ||
                        file.getName().toLowerCase().endsWith(".asf") ||
                        file.getName().toLowerCase().endsWith(".mkv")) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);

                    String packageName = itemView.getContext().getApplicationContext().getPackageName();
                    // The authority is the app package plus ".provider". It must match a
                    // FileProvider declared by the app, and the file must lie under that
                    // provider's configured paths.
                    Uri videoUri = androidx.core.content.FileProvider.getUriForFile
                            (itemView.getContext(), packageName + ".provider", file);
                    intent.setDataAndType(videoUri, "video/*");
                    // Lets the receiving viewer read the content URI without storage permission of
                    // its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    itemView.getContext().startActivity(intent);

                } else if (file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".gif") || file.getName().toLowerCase().endsWith(".jpeg")) {
                    try {
                        // The same drawable serves as placeholder and error image, so a file that
                        // cannot be decoded still shows in the dialog.
                        Glide.with(itemView.getContext()).load(file.getAbsolutePath()).error
                                (R.drawable.iv_image).placeholder(R.drawable.iv_image).into(previewImage);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (file.getName().toLowerCase().endsWith(".mp3") ||
                        file.getName().toLowerCase().endsWith(".ogg") ||
                        file.getName().toLowerCase().endsWith(".wav") ||
                        file.getName().toLowerCase().endsWith(".aac") ||
                        file.getName().toLowerCase().endsWith(".flac")) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);

                    String packageName = itemView.getContext().getApplicationContext().getPackageName();
                    Uri audioUri = androidx.core.content.FileProvider.getUriForFile
                            (itemView.getContext(), packageName + ".provider", file);
                    // Every audio extension in the list, including ogg, wav, aac and flac, is sent
                    // with the type audio/mp3.
                    intent.setDataAndType(audioUri, "audio/mp3");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    itemView.getContext().startActivity(intent);
                }

            }
        });

        long fileSize = file.length();


        // Set on every bind so a recycled holder does not keep the previous row's tick.
        if (item.isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The first matching branch wins. Images use the file itself as the thumbnail, video and
        // apk use the item's icon when it has one, and every other type gets a fixed drawable.
        // Only image, video and audio rows show the expand icon.
        expandIcon.setVisibility(View.GONE);
        if (file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".gif") || file.getName().toLowerCase().endsWith(".jpeg")) {
            expandIcon.setVisibility(View.VISIBLE);
            Glide.with(itemView.getContext()).load(file.getAbsolutePath()).error
                    (R.drawable.iv_image).placeholder(R.drawable.iv_image).into(appIcon);

        } else if (file.getName().toLowerCase().endsWith(".flv") ||
                file.getName().toLowerCase().endsWith(".avi") ||
                file.getName().toLowerCase().endsWith(".mov") ||
                file.getName().toLowerCase().endsWith(".mp4") ||
                file.getName().toLowerCase().endsWith(".mpg") ||
                file.getName().toLowerCase().endsWith(".wmv") ||
                file.getName().toLowerCase().endsWith(".3gp") ||
                file.getName().toLowerCase().endsWith(".asf") ||
                file.getName().toLowerCase().endsWith(".mkv")) {
            expandIcon.setVisibility(View.VISIBLE);
            // Video items without an icon fall back to a fixed video drawable.
            if (item.getIcon() == null) {
                Glide.with(itemView.getContext()).load(R.drawable.iv_video).placeholder(R.drawable.unknown).into(appIcon);
            } else {
                Glide.with(itemView.getContext()).load(item.getIcon()).placeholder(R.drawable.unknown).into(appIcon);
            }
        } else if (file.getName().toLowerCase().endsWith(".mp3") ||
                file.getName().toLowerCase().endsWith(".ogg") ||
                file.getName().toLowerCase().endsWith(".wav") ||
                file.getName().toLowerCase().endsWith(".aac") ||
                file.getName().toLowerCase().endsWith(".flac")) {
            expandIcon.setVisibility(View.VISIBLE);
            Glide.with(itemView.getContext()).load(R.drawable.music).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".zip")) {
            Glide.with(itemView.getContext()).load(R.drawable.zip).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".rar")) {
            Glide.with(itemView.getContext()).load(R.drawable.rar).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".docx")) {
            Glide.with(itemView.getContext()).load(R.drawable.docx).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".xlsx")) {
            Glide.with(itemView.getContext()).load(R.drawable.xlsx).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".pdf")) {
            Glide.with(itemView.getContext()).load(R.drawable.pdf).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".ppt")) {
            Glide.with(itemView.getContext()).load(R.drawable.ppt).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".xml")) {
            Glide.with(itemView.getContext()).load(R.drawable.xml).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".svg")) {
            Glide.with(itemView.getContext()).load(R.drawable.svg).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".txt")) {
            Glide.with(itemView.getContext()).load(R.drawable.text).placeholder(R.drawable.unknown).into(appIcon);
        } else if (file.getName().endsWith(".apk")) {
            // An apk item shows its icon when one is set, and the launcher drawable otherwise.
            if (item.getIcon() == null) {
                Glide.with(itemView.getContext()).load(R.drawable.ic_launcher)
                        .placeholder(R.drawable.unknown).into(appIcon);
            } else {
                Glide.with(itemView.getContext()).load(item.getIcon()).placeholder(R.drawable.unknown).into(appIcon);
            }
        } else {
            // Fallback for any extension not matched above, with the launcher drawable as the
            // placeholder.
            Glide.with(itemView.getContext()).load(R.drawable.unknown).placeholder(R.drawable.ic_launcher).into(appIcon);
        }
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // The listener runs before the flip, so it sees the selection as it was before
                    // this tap. The length is read at tap time, and File.length() gives 0 for a
                    // file that no longer exists.
                    listener.onFileSelected(file.getAbsolutePath(), file.length(), position, item);
                    boolean isChecked;
                    if (item.isSelected()) {
                        isChecked = false;
                    } else {
                        isChecked = true;
                    }
                    // The model is flipped first and the check box follows, so a later rebind
                    // shows the same state.
                    item.setSelected(isChecked);
                    checkBox.setChecked(isChecked);


                }
            }
        });

        // The back and cancel buttons both just dismiss the dialog. Their listeners are set again
        // on each bind even though the dialog belongs to the holder.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Replaces the listener for every holder at once, including rows already on screen.
     */
    public static void setListener(OnFileSelectedListener listener) {
        DownloadBackupHolder.listener = listener;
    }
}
