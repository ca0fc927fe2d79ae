/*
 * Binds one header row of the expandable junk-category list: its title, size text and a check box
 * that mirrors the JunkGroup's checked flag. bind picks a branch by the group title. Each branch
 * wires the check box to that category's static listener and the row to the shared static
 * ItemClickListener, passing a fixed category index. The listeners are static, so one registration
 * serves every holder, and each must be set through its setter before a row that uses it is
 * clicked, because the click handlers call it directly.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;

public class JunkCategoryHolder extends GroupViewHolder {
    private TextView genreNameView;
    /**
     * Shared by every category row; it receives the adapter position, the group and the category
     * index.
     */
    public static ItemClickListener itemClickListener = null;
    public static DownloadsListener downloadsListener = null;
    public static LargeFilesListener largeFilesListener = null;
    public static ObsoleteApkListener obsoleteApkListener = null;
    public static PowerfulCleanListener powerfulCleanListener = null;
    public static ResidualJunkListener residualJunkListener = null;
    /**
     * Holds the title of the category whose check box was last clicked in this holder.
     */
    private String selectedCategory;
    private RelativeLayout rootLayout;
    private TextView sizeView;

    /**
     * The five check listeners share one signature: the box's state after the click, the fixed
     * category index and the group node.
     */
    public interface PowerfulCleanListener {
        void onCheckChanged(boolean check, int index, ExpandableGroup node);
    }

    public interface ResidualJunkListener {
        void onCheckChanged(boolean check, int index, ExpandableGroup node);
    }

    public interface LargeFilesListener {
        void onCheckChanged(boolean check, int index, ExpandableGroup node);
    }

    public interface DownloadsListener {
        void onCheckChanged(boolean check, int index, ExpandableGroup node);
    }

    public interface ObsoleteApkListener {
        void onCheckChanged(boolean check, int index, ExpandableGroup node);
    }

    public interface ItemClickListener {
        void onItemClick(int index, ExpandableGroup node, int selectedPosition);
    }

    private void rotateArrowForward() {
        // Pivot type 1 with 0.5f on both axes is Animation.RELATIVE_TO_SELF, which puts the pivot
        // at the view's centre; the rotation runs from 180 to 360 degrees over 300 ms, and
        // fillAfter keeps the final angle.
        RotateAnimation anim = new RotateAnimation(180.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        anim.setDuration(300L);
        anim.setFillAfter(true);
    }

    private void rotateArrowBack() {
        // This mirrors rotateArrowForward, turning from 360 back to 180 degrees with the same
        // pivot and duration.
        RotateAnimation anim = new RotateAnimation(360.0f, 180.0f, 1, 0.5f, 1, 0.5f);
        anim.setDuration(300L);
        anim.setFillAfter(true);
    }

    private CheckBox checkBox;

    /**
     * Views are looked up once here; bind then changes only their contents, check state and
     * listeners, so the same holder can be reused for any category.
     */
    public JunkCategoryHolder(View itemView) {
        super(itemView);
        this.genreNameView = (TextView) itemView.findViewById(R.id.list_item_genre_name);
        this.sizeView = (TextView) itemView.findViewById(R.id.tv_total_size_apks);
        this.checkBox = (CheckBox) itemView.findViewById(R.id.cb_obs);
        this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_obs_apk);
    }

    /**
     * Each setter replaces the single static listener for its category, so the latest registration
     * wins for all holders at once.
     */
    public static void setObsoleteApkListener(ObsoleteApkListener apkListener) {
        obsoleteApkListener = apkListener;
    }

    public static void setDownloadsListener(DownloadsListener listener) {
        downloadsListener = listener;
    }

    public static void setLargeFilesListener(LargeFilesListener listener) {
        largeFilesListener = listener;
    }

    public static void setPowerfulCleanListener(PowerfulCleanListener listener) {
        powerfulCleanListener = listener;
    }

    public static void setResidualJunkListener(ResidualJunkListener listener) {
        residualJunkListener = listener;
    }

    public static void setItemClickListener(ItemClickListener mClickListener) {
        itemClickListener = mClickListener;
    }

    @Override
    public void collapse() {
        // The library calls this when the group closes; expand below runs the reverse rotation.
        rotateArrowForward();
    }

    @Override
    public void expand() {
        rotateArrowBack();
        // Logs the adapter position under the "testing" tag each time the group opens.
        Log.d("testing", getAdapterPosition() + " adapter");
    }

    /**
     * Only JunkGroup nodes are bound; any other node leaves the row as it was. The branch is
     * picked by an exact match on getTitle(), so these titles must equal the ones the groups are built
     * with. Each category has a fixed index: Clean Junk 0, Powerful Clean 1, Downloads 2, Residual
     * Junk 3, Delete Obsolete APKs 4, Delete Large Files 5.
     */
    public void bind(final ExpandableGroup genreNode, int index) {
        if (genreNode instanceof JunkGroup) {
            this.genreNameView.setText(genreNode.getTitle());
            JunkGroup group = (JunkGroup) genreNode;
            // The size text must not be null, since isEmpty is called on it; an empty string is
            // shown as "0 Bytes".
            if (group.getSizeText().isEmpty()) {
                this.sizeView.setText("0 Bytes");
            } else {
                this.sizeView.setText(group.getSizeText());
            }
            // Each matched branch returns right after wiring. Because the titles are compared
            // exactly, at most one branch runs and their order does not change the result.
            if (genreNode.getTitle().equals("Delete Obsolete APKs")) {
                Log.d("testing", genreNode.getItemCount() + " --- apk");
                // Check state is written in both directions because holders are
                // recycled, and a stale value from an earlier row must be overwritten.
                this.checkBox.setVisibility(View.VISIBLE);
                if (group.isChecked()) {
                    this.checkBox.setChecked(true);
                } else {
                    this.checkBox.setChecked(false);
                }
                // A CheckBox toggles itself before its click listener runs, so isChecked passes
                // the new state. Listeners are replaced on every bind, so a recycled holder
                // reports for its current group and not the previous one.
                this.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.this.selectedCategory = "Delete Obsolete APKs";
                        // Index 4 tells the listener that this is the Delete Obsolete APKs
                        // category.
                        JunkCategoryHolder.obsoleteApkListener.onCheckChanged(JunkCategoryHolder.this.checkBox.isChecked(), 4, genreNode);
                    }
                });
                this.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        // getAdapterPosition is read when the click happens, so it gives the row's
                        // current position even if rows moved after binding; the last argument is
                        // the fixed category index.
                        JunkCategoryHolder.itemClickListener.onItemClick(JunkCategoryHolder.this.getAdapterPosition(), genreNode, 4);
                    }
                });
                return;
            }
            // This follows the same pattern as the APK branch, using downloadsListener and index
            // 2.
            if (genreNode.getTitle().equals("Downloads")) {
                Log.d("testing", genreNode.getItemCount() + " --- download");
                this.checkBox.setVisibility(View.VISIBLE);
                if (group.isChecked()) {
                    this.checkBox.setChecked(true);
                } else {
                    this.checkBox.setChecked(false);
                }
                this.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.this.selectedCategory = "Downloads";
                        JunkCategoryHolder.downloadsListener.onCheckChanged(JunkCategoryHolder.this.checkBox.isChecked(), 2, genreNode);
                    }
                });
                this.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.itemClickListener.onItemClick(JunkCategoryHolder.this.getAdapterPosition(), genreNode, 2);
                    }
                });
                return;
            }
            // This follows the same pattern, using largeFilesListener and index 5.
            if (genreNode.getTitle().equals("Delete Large Files")) {
                Log.d("testing", genreNode.getItemCount() + " --- large");
                this.checkBox.setVisibility(View.VISIBLE);
                if (group.isChecked()) {
                    this.checkBox.setChecked(true);
                } else {
                    this.checkBox.setChecked(false);
                }
                this.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.this.selectedCategory = "Delete Large Files";
                        JunkCategoryHolder.largeFilesListener.onCheckChanged(JunkCategoryHolder.this.checkBox.isChecked(), 5, genreNode);
                    }
                });
                this.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.itemClickListener.onItemClick(JunkCategoryHolder.this.getAdapterPosition(), genreNode, 5);
                    }
                });
                return;
            }
            // This follows the same pattern, using residualJunkListener and index 3.
            if (genreNode.getTitle().equals("Residual Junk")) {
                Log.d("testing", genreNode.getItemCount() + " --- res");
                this.checkBox.setVisibility(View.VISIBLE);
                if (group.isChecked()) {
                    this.checkBox.setChecked(true);
                } else {
                    this.checkBox.setChecked(false);
                }
                this.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.this.selectedCategory = "Residual Junk";
                        JunkCategoryHolder.residualJunkListener.onCheckChanged(JunkCategoryHolder.this.checkBox.isChecked(), 3, genreNode);
                    }
                });
                this.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.itemClickListener.onItemClick(JunkCategoryHolder.this.getAdapterPosition(), genreNode, 3);
                    }
                });
                return;
            }
            // This follows the same pattern, using powerfulCleanListener and index 1.
            if (genreNode.getTitle().equals("Powerful Clean")) {
                Log.d("testing", genreNode.getItemCount() + " --- poer");
                this.checkBox.setVisibility(View.VISIBLE);
                if (group.isChecked()) {
                    this.checkBox.setChecked(true);
                } else {
                    this.checkBox.setChecked(false);
                }
                this.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.this.selectedCategory = "Powerful Clean";
                        JunkCategoryHolder.powerfulCleanListener.onCheckChanged(JunkCategoryHolder.this.checkBox.isChecked(), 1, genreNode);
                    }
                });
                this.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.itemClickListener.onItemClick(JunkCategoryHolder.this.getAdapterPosition(), genreNode, 1);
                    }
                });
                return;
            }
            if (genreNode.getTitle().equals("Clean Junk")) {
                Log.d("testing", genreNode.getItemCount() + " --- junk");
                // Clean Junk has no check listener; only the row click is wired,
                // with index 0.
                this.checkBox.setVisibility(View.GONE);
                // The box is hidden here, but its checked state still follows the group.
                if (group.isChecked()) {
                    this.checkBox.setChecked(true);
                } else {
                    this.checkBox.setChecked(false);
                }
                // A JunkGroup whose title matches none of the branches gets its name and size set,
                // but keeps the check box state and click listeners from this holder's previous
                // binding.
                this.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        JunkCategoryHolder.itemClickListener.onItemClick(JunkCategoryHolder.this.getAdapterPosition(), genreNode, 0);
                    }
                });
            }
        }
    }
}
