/*
 * Shows a list of AppInfo entries in a ListView, one row per app with its icon, name and formatted
 * package size. Each row's uninstall button posts an AppCleanTask to the RxBus carrying the
 * package name, size and row position. Rows reuse inflated views through an AppViewHolder kept in
 * the view's tag.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.AppCleanTask;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.AppInfo;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.StorageInfoUtils;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.views.RippleView;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter2 extends BaseAdapter {

    /**
     * The caller's list is held by reference, so getCount and getItem always read its current
     * contents.
     */
    public List<AppInfo> apps;
    LayoutInflater inflater = null;

    public AppListAdapter2(Context context, List<AppInfo> apps) {
        this.inflater = LayoutInflater.from(context);
        ArrayList<String> selectedList = new ArrayList<>();
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }


    @Override
    public Object getItem(int position) {
        return this.apps.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only stable while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.listview_software, null);
            holder = new AppViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
            holder.uninstallButton = (RippleView) convertView.findViewById(R.id.riple_uninstall);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        // A recycled row still shows its previous app until these setters overwrite it.
        final AppInfo app = (AppInfo) getItem(position);
        if (app != null) {
            holder.iconView.setImageDrawable(app.getAppIcon());
            holder.nameView.setText(app.getAppName());
            app.isInRom();
            holder.sizeView.setText(StorageInfoUtils.formatSize(app.getPkgSize()));


        }

        // The listener is set again on every bind so that a recycled row posts the app and
        // position of its current item, not those of an earlier one.
        holder.uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position sent is this row's index into apps at bind time, so a subscriber
                // can use it to find the entry.
                RxBus.getInstance().post(new AppCleanTask(app.getPackname(), app.getPkgSize(), position));

            }
        });

        return convertView;
    }

    class AppViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        RippleView uninstallButton;

        AppViewHolder() {
        }
    }
}
