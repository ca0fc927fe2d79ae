/*
 * Lists labeled file entries in a RecyclerView using DownloadBackupHolder rows. Each created
 * holder opens its own event bus subscription, which the adapter gathers so that dispose() can end
 * them all at once. Binding hands each holder its item together with the position and the list
 * size.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledIcon;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class DownloadBackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list is also handed to every holder, which changes the selection of all entries on
     * a select-all event.
     */
    private ArrayList<LabeledIcon> items = new ArrayList<>();
    // Every row's bus subscription, ended by dispose() when the screen is destroyed.
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public DownloadBackupAdapter(ArrayList<LabeledIcon> items) {
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called with it.
        return items == null ? 0 : items.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_backup_layout, parent, false);
        DownloadBackupHolder holder = new DownloadBackupHolder(view, items);
        // Collected here because the holder subscribes in its constructor, and nothing else ends
        // the subscription.
        subscriptions.add(holder.subscription);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int size = items.size();
        ((DownloadBackupHolder) holder).bind(items.get(position), position, size);
    }

    /**
     * Ends every holder's subscription. A CompositeDisposable that has been disposed also disposes
     * anything added to it later, so holders created after this never receive bus events.
     */
    public void dispose() {
        subscriptions.dispose();
    }
}
