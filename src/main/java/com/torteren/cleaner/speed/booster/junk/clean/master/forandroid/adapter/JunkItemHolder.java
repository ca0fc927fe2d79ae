/*
 * Binds a single child row of a junk category: a name shown in one of two CheckedTextViews, an
 * icon, and click handling. Each bindXItem method except bindSettingsItem shows checkedNameView as
 * a toggle tied to one static listener. bindSettingsItem shows checkedMultiView instead and opens
 * the system app-details screen on click. A toggle click first reports the item's previous
 * selection to the listener, then flips both the view and AppItem's selected flag. bindIcon picks
 * the icon from the val code and the file extension.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import com.bumptech.glide.Glide;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.AppItem;

public class JunkItemHolder extends CheckableChildViewHolder {
    /**
     * This view is shown in place of checkedNameView for settings rows; bindSetName writes the
     * same text to both views.
     */
    private CheckedTextView checkedMultiView;
    private CheckedTextView checkedNameView;
    private ImageView iconView;
    /**
     * These static listeners are shared by every holder. Each must be set before a row of its kind
     * is clicked, because the click handlers call it directly.
     */
    public static JunkCheckListener junkListener = null;
    public static CacheCheckListener cacheListener = null;
    public static ApkCheckListener apkListener = null;
    public static DuplicateCheckListener duplicateListener = null;
    public static LogCheckListener logListener = null;
    private RelativeLayout rootLayout;

    public interface CacheCheckListener {
        void onCheckChanged(String packageName, boolean isCheck, Long fileSize, int index, ExpandableGroup node);
    }

    public interface DuplicateCheckListener {
        void onCheckChanged(String packageName, boolean isCheck, Long fileSize, int index, ExpandableGroup node);
    }

    public interface JunkCheckListener {
        void onCheckChanged(String packageName, boolean isCheck, Long fileSize, int index, ExpandableGroup node);
    }

    public interface LogCheckListener {
        void onCheckChanged(String packageName, boolean isCheck, Long fileSize, int index, ExpandableGroup node);
    }

    public interface ApkCheckListener {
        void onCheckChanged(String packageName, boolean isCheck, Long fileSize, int index, ExpandableGroup node);
    }

    public static void setApkListener(ApkCheckListener listener) {
        apkListener = listener;
    }

    public static void setCacheListener(CacheCheckListener listener) {
        cacheListener = listener;
    }

    public static void setJunkListener(JunkCheckListener listener) {
        junkListener = listener;
    }

    public static void setDuplicateListener(DuplicateCheckListener listener) {
        duplicateListener = listener;
    }

    public static void setLogListener(LogCheckListener listener) {
        logListener = listener;
    }

    public JunkItemHolder(View itemView) {
        super(itemView);
        this.checkedNameView = (CheckedTextView) itemView.findViewById(R.id.list_item_multicheck_artist_name);
        this.checkedMultiView = (CheckedTextView) itemView.findViewById(R.id.list_item_multicheck);
        this.iconView = (ImageView) itemView.findViewById(R.id.icon);
        this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
    }

    @Override
    public Checkable getCheckable() {
        // The CheckableChildViewHolder base class gets checkedNameView as this row's checkable,
        // the same view that the toggle binders update.
        return this.checkedNameView;
    }

    /**
     * Picks the icon by val. 5 uses the bitmap or the unknown drawable, 3 and 6 go by the file
     * extension, 2 and 4 use the folder drawable, and any other value sets an icon only when
     * app.getCount() is 1.
     */
    public void bindIcon(Bitmap bitmap, int val, AppItem app, final Context activity) {
        // Both click listeners are replaced with empty ones, so taps on the icon or the row do
        // nothing, and no handler from an earlier binding survives recycling.
        this.iconView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
            }
        });
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
            }
        });
        if (val == 5) {
            if (bitmap != null) {
                this.iconView.setImageBitmap(bitmap);
                return;
            } else {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.unknown));
                return;
            }
        }
        // For 3 and 6, getPackageName is treated as a file path. Its lowercased suffix picks the
        // icon, so "Photo.JPG" matches ".jpg" and is loaded as an image.
        if (val == 3 || val == 6) {
            if (app.getPackageName().toLowerCase().endsWith(".jpg") || app.getPackageName().toLowerCase().endsWith(".png") || app.getPackageName().toLowerCase().endsWith(".gif")) {
                // Glide loads the image from that path in the background and shows the unknown
                // drawable until it arrives.
                Glide.with(activity).load(app.getPackageName()).placeholder(R.drawable.unknown).into(this.iconView);
                return;
            }
            // Any of five audio extensions shares the music drawable.
            if (app.getPackageName().toLowerCase().endsWith(".mp3") || app.getPackageName().toLowerCase().endsWith(".ogg") || app.getPackageName().toLowerCase().endsWith(".wav") || app.getPackageName().toLowerCase().endsWith(".aac") || app.getPackageName().toLowerCase().endsWith(".flac")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.music));
                return;
            }
            if (app.getPackageName().toLowerCase().endsWith(".zip")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.zip));
                return;
            }
            if (app.getPackageName().toLowerCase().endsWith(".rar")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.rar));
                return;
            }
            if (app.getPackageName().toLowerCase().endsWith(".docx")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.docx));
                return;
            }
            if (app.getPackageName().toLowerCase().endsWith(".xlsx")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xlsx));
                return;
            }
            if (app.getPackageName().toLowerCase().endsWith(".pdf")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.pdf));
                return;
            }
            if (app.getPackageName().toLowerCase().endsWith(".ppt")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ppt));
                return;
            }
            if (app.getPackageName().toLowerCase().endsWith(".xml")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xml));
                return;
            }
            if (app.getPackageName().toLowerCase().endsWith(".svg")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.svg));
                return;
            }
            // Only a path whose extension matches none of the checks falls through to the bitmap,
            // and then to the unknown drawable when the bitmap is null.
            if (app.getPackageName().toLowerCase().endsWith(".txt")) {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.text));
                return;
            } else if (bitmap != null) {
                this.iconView.setImageBitmap(bitmap);
                return;
            } else {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.unknown));
                return;
            }
        }
        // Any val other than 2, 3, 4, 5 or 6 lands here. Items whose count is not 1 keep whatever
        // icon the recycled view already showed.
        if (val != 2 && val != 4) {
            if (app.getCount() != 1) {
                return;
            }
            if (bitmap != null) {
                this.iconView.setImageBitmap(bitmap);
                return;
            } else {
                this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_launcher));
                return;
            }
        }
        // Values 2 and 4 always get the folder drawable; the bitmap is ignored.
        this.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.folder));
    }

    public void bindSettingsItem(final AppItem item, final int position) {
        // 8 is View.GONE and 0 is View.VISIBLE, so a settings row shows checkedMultiView in place
        // of the toggle.
        this.checkedNameView.setVisibility(8);
        this.checkedMultiView.setVisibility(0);
        // The hidden checkedNameView still takes the selection, but only for items with count 1.
        if (item.getCount() == 1) {
            if (item.isSelected()) {
                this.checkedNameView.setChecked(true);
            } else {
                this.checkedNameView.setChecked(false);
            }
        }
        this.checkedMultiView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // A row whose name contains "log files" in any letter case does nothing when
                // clicked.
                if (!item.getName().toLowerCase().contains("log files")) {
                    Intent intent = new Intent();
                    // Opens the system app-details screen for the package held in getPath. For
                    // example, a getPath of "com.example.app" gives the URI
                    // package:com.example.app. The view's own Context starts the activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.parse("package:" + item.getPath());
                    intent.setData(uri);
                    JunkItemHolder.this.itemView.getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the toggle, sets it from item.isSelected so a recycled view shows this item's state,
     * and wires it to apkListener.
     */
    public void bindApkItem(final AppItem item, final int position, final ExpandableGroup node) {
        this.checkedNameView.setVisibility(0);
        this.checkedMultiView.setVisibility(8);
        if (item.isSelected()) {
            this.checkedNameView.setChecked(true);
        } else {
            this.checkedNameView.setChecked(false);
        }
        this.checkedNameView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // The listener gets the selection from before this click. For example, an
                // unselected item reports false and then becomes selected and checked.
                JunkItemHolder.apkListener.onCheckChanged(item.getPackageName(), item.isSelected(), item.getSize(), position, node);
                // The view's state drives the flip and the item is set to match, which keeps the
                // two in step as long as they agreed at bind time.
                if (JunkItemHolder.this.checkedNameView.isChecked()) {
                    JunkItemHolder.this.checkedNameView.setChecked(false);
                    item.setSelected(false);
                } else {
                    JunkItemHolder.this.checkedNameView.setChecked(true);
                    item.setSelected(true);
                }
            }
        });
    }

    /**
     * Both views get the text, so the row reads correctly whichever view the bind method made
     * visible.
     */
    public void bindSetName(String text) {
        this.checkedNameView.setText(text);
        this.checkedMultiView.setText(text);
    }

    /**
     * Uses the same toggle flow as bindApkItem but reports to cacheListener, passing the previous
     * selection first.
     */
    public void bindCacheItem(final AppItem item, final int position, final ExpandableGroup node) {
        this.checkedNameView.setVisibility(0);
        this.checkedMultiView.setVisibility(8);
        if (item.isSelected()) {
            this.checkedNameView.setChecked(true);
        } else {
            this.checkedNameView.setChecked(false);
        }
        this.checkedNameView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                JunkItemHolder.cacheListener.onCheckChanged(item.getPackageName(), item.isSelected(), item.getSize(), position, node);
                if (JunkItemHolder.this.checkedNameView.isChecked()) {
                    JunkItemHolder.this.checkedNameView.setChecked(false);
                    item.setSelected(false);
                } else {
                    JunkItemHolder.this.checkedNameView.setChecked(true);
                    item.setSelected(true);
                }
            }
        });
    }

    /**
     * Uses the same toggle flow as bindApkItem but reports to junkListener, passing the previous
     * selection first.
     */
    public void bindJunkItem(final AppItem item, final int position, final ExpandableGroup node) {
        this.checkedNameView.setVisibility(0);
        this.checkedMultiView.setVisibility(8);
        if (item.isSelected()) {
            this.checkedNameView.setChecked(true);
        } else {
            this.checkedNameView.setChecked(false);
        }
        this.checkedNameView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                JunkItemHolder.junkListener.onCheckChanged(item.getPackageName(), item.isSelected(), item.getSize(), position, node);
                if (JunkItemHolder.this.checkedNameView.isChecked()) {
                    JunkItemHolder.this.checkedNameView.setChecked(false);
                    item.setSelected(false);
                } else {
                    JunkItemHolder.this.checkedNameView.setChecked(true);
                    item.setSelected(true);
                }
            }
        });
    }

    /**
     * Uses the same toggle flow as bindApkItem, reporting to duplicateListener. For any count
     * other than 6, the check state and click listener from this holder's previous binding stay in
     * place.
     */
    public void bindDuplicateItem(final AppItem item, final int position, final ExpandableGroup node) {
        this.checkedNameView.setVisibility(0);
        this.checkedMultiView.setVisibility(8);
        // Check state and listener are set only for duplicate items (getCount() 6).
        if (item.getCount() == 6) {
            if (item.isSelected()) {
                this.checkedNameView.setChecked(true);
            } else {
                this.checkedNameView.setChecked(false);
            }
            this.checkedNameView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    JunkItemHolder.duplicateListener.onCheckChanged(item.getPackageName(), item.isSelected(), item.getSize(), position, node);
                    if (JunkItemHolder.this.checkedNameView.isChecked()) {
                        JunkItemHolder.this.checkedNameView.setChecked(false);
                        item.setSelected(false);
                    } else {
                        JunkItemHolder.this.checkedNameView.setChecked(true);
                        item.setSelected(true);
                    }
                }
            });
        }
    }

    /**
     * Uses the same toggle flow as bindApkItem but reports to logListener, passing the previous
     * selection first and then flipping the view and the item together.
     */
    public void bindLogItem(final AppItem item, final int position, final ExpandableGroup node) {
        this.checkedNameView.setVisibility(0);
        this.checkedMultiView.setVisibility(8);
        if (item.isSelected()) {
            this.checkedNameView.setChecked(true);
        } else {
            this.checkedNameView.setChecked(false);
        }
        this.checkedNameView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                JunkItemHolder.logListener.onCheckChanged(item.getPackageName(), item.isSelected(), item.getSize(), position, node);
                if (JunkItemHolder.this.checkedNameView.isChecked()) {
                    JunkItemHolder.this.checkedNameView.setChecked(false);
                    item.setSelected(false);
                } else {
                    JunkItemHolder.this.checkedNameView.setChecked(true);
                    item.setSelected(true);
                }
            }
        });
    }
}
