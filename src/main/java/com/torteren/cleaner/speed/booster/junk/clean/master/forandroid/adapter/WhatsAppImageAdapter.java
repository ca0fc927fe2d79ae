/*
 * Shows a list of LabeledIcon items as RecyclerView rows built from VideoViewHolder. Each holder
 * created adds its subscription to one CompositeDisposable, and dispose() ends all of them
 * together.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.LabeledIcon;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class WhatsAppImageAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, which may be null.
     */
    private ArrayList<LabeledIcon> images = new ArrayList<>();
    // Every row's bus subscription, ended by dispose() when the screen is destroyed.
    private final CompositeDisposable subscriptions = new CompositeDisposable();


    public WhatsAppImageAdapter(ArrayList<LabeledIcon> images) {
        this.images = images;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (images == null) return 0;
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder receives the whole list as well as the item it binds.
        VideoViewHolder holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_image_layout, parent, false), images);
        // Subscriptions are added once per created holder, not per bind, so recycled rows do not
        // pile up subscriptions.
        subscriptions.add(holder.subscription);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The list size is passed so each row knows the total count alongside its own position.
        int size = images.size();

        ((VideoViewHolder) holder).bindItem(images.get(position), position, size);

    }

    /**
     * After this call the CompositeDisposable also disposes, right away, any subscription added to
     * it later.
     */
    public void dispose() {
        subscriptions.dispose();
    }
}
