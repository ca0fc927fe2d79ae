/*
 * Builds the app list rows and keeps each row's switch in line with the app lock store's locked
 * package list. Binding reads the locked list through isWhitelisted to set the switch. It then
 * attaches a listener that locks or unlocks that row's package when the user toggles it. A click
 * anywhere on the card is forwarded to the switch, so both gestures go through the same lock and
 * unlock path.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.applock.AppLockStore;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model2.AppInfo2;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter
        extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    List<AppInfo2> items = new ArrayList<AppInfo2>();
    /**
     * Read on every bind through isWhitelisted and written by each row's switch listener, always
     * with the adapter's context.
     */
    AppLockStore whitelistManager;
    private Context context;

    public AppListAdapter(List<AppInfo2> items, Context context, String TAG) {
        this.items = items;
        this.context = context;
        whitelistManager = new AppLockStore();
    }

    @Override
    public void onBindViewHolder(@NonNull final AppViewHolder viewHolder, int position) {


        final AppInfo2 app = items.get(position);
        viewHolder.appName.setText(app.getAppName());
        viewHolder.icon.setBackgroundDrawable(app.getIcon());
        // Recycled holders still carry the previous row's listener, so it has to be cleared before
        // setChecked. Otherwise the setChecked below would fire it and lock or unlock the package
        // of whichever app last used this holder.
        viewHolder.switchView.setOnCheckedChangeListener(null);
        // Cleared for the same reason and replaced at the end of the bind with a listener tied to
        // this row's holder.
        viewHolder.card.setOnClickListener(null);

        //Set the switch according to the whitelist.
        if (isWhitelisted(app.getPackageName()))
            viewHolder.switchView.setChecked(true);
        else
            viewHolder.switchView.setChecked(false);

        //Set the listener on switch.
        viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Fires on a user toggle and on the card's performClick, but not on the setChecked
            // above, because the listener is attached after it.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    whitelistManager.lockApp(context, app.getPackageName());
                else
                    whitelistManager.unlockApp(context, app.getPackageName());

            }
        });
        //Making possible to check/uncheck card view by clicking on it.
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // performClick toggles the switch, which fires the checked-change listener, so a
                // card tap locks or unlocks exactly as a direct switch tap does.
                viewHolder.switchView.performClick();
            }
        });
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        public Switch switchView;
        public CardView card;
        public ImageView icon;

        public AppViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.applicationName);
            card = itemView.findViewById(R.id.card_view);
            icon = itemView.findViewById(R.id.icon);
            switchView = itemView.findViewById(R.id.switchView);
        }
    }

    /**
     * Fetches the locked list from the store on every call and scans it with exact, case-sensitive
     * equals. A null list or no match returns false, which leaves the switch off.
     */
    public boolean isWhitelisted(String packageName) {
        List<String> whitelist = whitelistManager.getLockedApps(context);
        if (whitelist != null) {
            for (String s : whitelist) {
                if (s.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
