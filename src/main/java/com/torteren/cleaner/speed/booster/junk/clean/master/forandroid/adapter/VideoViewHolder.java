/*
 * Shows one media file as a selectable row in a RecyclerView and keeps its checkbox in step with
 * both taps and bus-wide select-all events. The constructor looks up the row views, subscribes to
 * RxBus on the main thread and builds one full-screen image dialog that every later bind reuses.
 * bindItem picks a thumbnail by file extension, copies the item's selected flag into the checkbox
 * and installs the click handlers. Row taps reach the static listener shared by all holders, which
 * must be set through setListener first.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.SelectAllEvent;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledIcon;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.SmoothCheckBox;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    public interface ItemActionListener {
        void onItemChecked(String path, long byteSize, int position, LabeledIcon item);
    }

    /**
     * Static, so one listener serves every holder; while it is null, row taps change nothing.
     */
    public static ItemActionListener listener;
    ImageView appIcon;
    ImageView expandButton;
    SmoothCheckBox checkBox;
    RelativeLayout rootLayout;
    /**
     * When a SelectAllEvent arrives, every entry in this list is marked, not just this row's item.
     */
    ArrayList<LabeledIcon> items;
    /**
     * Built once in the constructor and reused for every image this holder shows; the close and
     * cancel buttons only dismiss it.
     */
    private Dialog fullDialog;
    private ImageView fullImage;
    private ImageView closeButton;
    private Button cancelButton;
    // Disposed by the adapter when the screen is destroyed.
    final Disposable subscription;

    public VideoViewHolder(View itemView, ArrayList<LabeledIcon> items) {
        super(itemView);
        this.appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
        this.expandButton = (ImageView) itemView.findViewById(R.id.iv_expand);
        this.checkBox = (SmoothCheckBox) itemView.findViewById(R.id.checkbox);
        this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
        RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
        this.items = items;
        // Receives every object posted on the bus, and onToggleEvent ignores all but
        // SelectAllEvent. observeOn moves delivery to the main thread because the handler changes
        // the checkbox.
        subscription = RxBus.getInstance().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(o -> VideoViewHolder.this.onToggleEvent(o));

        // The translucent theme with no title bar makes the image fill the screen.
        fullDialog = new Dialog(itemView.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        fullDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullDialog.setCancelable(true);
        fullDialog.setContentView(R.layout.full_view_dialog);
        fullImage = (ImageView) fullDialog.findViewById(R.id.image);
        closeButton = (ImageView) fullDialog.findViewById(R.id.iv_back_btn);
        cancelButton = (Button) fullDialog.findViewById(R.id.cancel_button);
    }

    public static void setListener(ItemActionListener listener) {
        VideoViewHolder.listener = listener;
    }

    // Applies a select-all / deselect-all event to the checkbox and every item.
    private void onToggleEvent(Object obj) {
        if (!(obj instanceof SelectAllEvent)) {
            return;
        }
        boolean selectAll = ((SelectAllEvent) obj).getSelectAll();
        int i = 0;
        // Both branches set the checkbox first and then walk the items in order; with an empty
        // list only the checkbox changes.
        if (selectAll) {
            this.checkBox.setChecked(true);
            while (i < this.items.size()) {
                this.items.get(i).setSelected(true);
                i++;
            }
            return;
        }
        this.checkBox.setChecked(false);
        while (i < this.items.size()) {
            this.items.get(i).setSelected(false);
            i++;
        }
    }

    public void bindItem(final LabeledIcon labeledIcon, final int position, int type) {
        RequestBuilder<Drawable> targetResource;
        // The item's label is used as the file path, and its extension decides both the thumbnail
        // and what the expand button does.
        final File file = new File(labeledIcon.getLabel());
        // The checkbox only displays state, so selection changes only through the row tap handler
        // below.
        this.checkBox.setClickable(false);
        this.checkBox.setEnabled(false);
        file.length();
        // The default thumbnail is the item's own icon if it has one, otherwise the generic video
        // drawable with the unknown placeholder. Files whose extension is not listed below keep
        // this thumbnail.
        if (labeledIcon.getIcon() != null) {
            targetResource = Glide.with(this.itemView.getContext()).load(labeledIcon.getIcon());
        } else {
            targetResource = Glide.with(this.itemView.getContext()).load(R.drawable.iv_video).placeholder(R.drawable.unknown);
        }
        targetResource.into(this.appIcon);
        // Extensions are compared in lower case, so a name like "clip.MP4" matches ".mp4". Image
        // files load their own pixels from the absolute path and fall back to iv_image on error;
        // video files reload the icon or the video drawable with the unknown placeholder.
        if (!file.getName().toLowerCase().endsWith(".jpg") && !file.getName().toLowerCase().endsWith(".png") && !file.getName().toLowerCase().endsWith(".gif") && !file.getName().toLowerCase().endsWith(".jpeg")) {
            if (file.getName().toLowerCase().endsWith(".flv") || file.getName().toLowerCase().endsWith(".avi") || file.getName().toLowerCase().endsWith(".mov") || file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(".mpg") || file.getName().toLowerCase().endsWith(".wmv") || file.getName().toLowerCase().endsWith(".3gp") || file.getName().toLowerCase().endsWith(".asf") || file.getName().toLowerCase().endsWith(".mkv")) {
                if (labeledIcon.getIcon() != null) {
                    targetResource = Glide.with(this.itemView.getContext()).load(labeledIcon.getIcon());
                } else {
                    targetResource = Glide.with(this.itemView.getContext()).load(R.drawable.iv_video);
                }
                targetResource.placeholder(R.drawable.unknown).into(this.appIcon);
            }
        } else {
            targetResource = Glide.with(this.itemView.getContext()).load(file.getAbsolutePath()).error(R.drawable.iv_image);
            targetResource.placeholder(R.drawable.iv_image).into(this.appIcon);
        }
        // A recycled holder still shows the previous row's state, so the checkbox is reset from
        // the model on every bind.
        this.checkBox.setChecked(labeledIcon.isSelected());
        this.rootLayout.setOnClickListener(view -> {
            if (VideoViewHolder.listener != null) {
                // The listener receives the item before its flag flips, so it sees the old
                // selected state. file.length() is read at tap time and gives 0 if the file no
                // longer exists.
                VideoViewHolder.listener.onItemChecked(file.getAbsolutePath(), file.length(), position, labeledIcon);
                boolean selected = !labeledIcon.isSelected();
                labeledIcon.setSelected(selected);
                VideoViewHolder.this.checkBox.setChecked(selected);
            }
        });
        // Videos open in an external player, images in the full-screen dialog.
        this.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A file that is neither a listed video nor a listed image fails both tests, and
                // the tap does nothing.
                if (!file.getName().toLowerCase().endsWith(".flv") && !file.getName().toLowerCase().endsWith(".avi") && !file.getName().toLowerCase().endsWith(".mov") && !file.getName().toLowerCase().endsWith(".mp4") && !file.getName().toLowerCase().endsWith(".mpg") && !file.getName().toLowerCase().endsWith(".wmv") && !file.getName().toLowerCase().endsWith(".3gp") && !file.getName().toLowerCase().endsWith(".asf") && !file.getName().toLowerCase().endsWith(".mkv")) {
                    if (file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".gif") || file.getName().toLowerCase().endsWith(".jpeg")) {
                        try {
                            // The image is loaded into the dialog before it is shown; if an
                            // exception is thrown before show(), it is logged and the dialog stays
                            // closed.
                            Glide.with(VideoViewHolder.this.itemView.getContext()).load(file.getAbsolutePath()).error(R.drawable.iv_image).placeholder(R.drawable.iv_image).into(VideoViewHolder.this.fullImage);
                            VideoViewHolder.this.fullDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The authority is the app package name plus ".provider";
                    // FileProvider.getUriForFile throws IllegalArgumentException if no provider
                    // with that authority is configured to cover the file.
                    intent.setDataAndType(androidx.core.content.FileProvider.getUriForFile(VideoViewHolder.this.itemView.getContext(), VideoViewHolder.this.itemView.getContext().getApplicationContext().getPackageName() + ".provider", file), "video/*");
                    // Lets the receiving player read the shared URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    VideoViewHolder.this.itemView.getContext().startActivity(intent);
                }
            }
        });
        // These handlers are set again on every bind, and each one only dismisses this holder's
        // dialog.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VideoViewHolder.this.fullDialog != null) {
                    VideoViewHolder.this.fullDialog.dismiss();
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VideoViewHolder.this.fullDialog != null) {
                    VideoViewHolder.this.fullDialog.dismiss();
                }
            }
        });
    }
}
