/*
 * Builds a rating dialog in code from the settings gathered by its Builder, with no layout file.
 * The constructor creates the icon, title, five-step star bar, a hidden feedback field and a
 * button row, and applies each colour only when a resource id was set. Each press on the positive
 * button goes through onPositive, which moves the dialog through up to two stages: first judging
 * the chosen rating against the threshold, then, if the rating fell short, sending the typed
 * feedback. The Builder must be fully set before build(), since its fields are read while the
 * views are made and again on each press.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Star rating dialog. A rating at or above the threshold opens the store page; a lower one asks
 * for feedback text first and hands it to the submit listener. The negative button closes it.
 */
public class RatingDialog extends Dialog {
    /**
     * Kept after construction because onPositive reads the threshold, listeners and store link on
     * every press.
     */
    private final Builder builder;
    private final RatingBar ratingBar;
    private final EditText feedbackText;
    private final Button positiveButton;
    private final TextView closeButton;

    private RatingDialog(Builder builder) {
        super(builder.activity);
        this.builder = builder;
        Context context = builder.activity;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp converted to pixels; at a display density of 2 the padding is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(builder.icon);
        root.addView(icon);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        // A colour field of 0 means unset, so the view keeps its default colour; any other value
        // is treated as a colour resource id and resolved here.
        if (builder.titleTextColor != 0) title.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));
        root.addView(title);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (builder.ratingBarColor != 0) ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        // Fires on every star change, before any button press, reporting whether the new rating
        // reaches the threshold; with the default threshold 4, a rating of 3 reports false and 4
        // reports true.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (builder.ratingChangedListener != null) builder.ratingChangedListener.onRatingChanged(rating, rating >= builder.threshold);
        });
        root.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        feedbackText = new EditText(context);
        // Stays hidden until a below-threshold rating is confirmed; its visibility is the flag
        // onPositive uses to tell the feedback stage from the rating stage.
        feedbackText.setVisibility(View.GONE);
        root.addView(feedbackText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        closeButton = new TextView(context);
        closeButton.setText(builder.negativeText);
        closeButton.setPadding(pad, pad, pad, pad);
        if (builder.negativeTextColor != 0) closeButton.setTextColor(ContextCompat.getColor(context, builder.negativeTextColor));
        // Only dismisses; no listener hears about a close.
        closeButton.setOnClickListener(v -> dismiss());
        buttons.addView(closeButton);
        positiveButton = new Button(context);
        positiveButton.setText(builder.positiveText);
        if (builder.positiveTextColor != 0) positiveButton.setTextColor(ContextCompat.getColor(context, builder.positiveTextColor));
        positiveButton.setOnClickListener(v -> onPositive());
        buttons.addView(positiveButton);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Example with threshold 4: a rating of 3 calls the failed listener, locks the stars and shows
     * the feedback field while the dialog stays open; the next press sends the typed text to the
     * submit listener and dismisses. A rating of 5 calls the selected listener, opens the store
     * link if one was set, then dismisses.
     */
    private void onPositive() {
        float rating = ratingBar.getRating();
        if (feedbackText.getVisibility() == View.VISIBLE) {
            if (builder.submitListener != null) builder.submitListener.onSubmit(feedbackText.getText().toString());
            dismiss();
        } else if (rating == 0) {
            // No star chosen: the dialog closes without calling any listener.
            dismiss();
        } else if (rating >= builder.threshold) {
            if (builder.ratingSelectedListener != null) builder.ratingSelectedListener.onRatingSelected(this, rating, true);
            if (builder.playStoreUrl != null) {
                builder.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playStoreUrl)));
            }
            dismiss();
        } else {
            if (builder.ratingFailedListener != null) builder.ratingFailedListener.onRatingFailed(this, rating, false);
            // Locking the stars keeps the rating from changing while feedback is typed.
            ratingBar.setIsIndicator(true);
            feedbackText.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonText(String text) {
        positiveButton.setText(text);
    }

    /**
     * Exposed so the caller can adjust the close control; setting a new click listener on it
     * replaces the one that dismisses the dialog.
     */
    public View getCloseButton() {
        return closeButton;
    }

    /**
     * Collects settings for one dialog; each setter returns the builder for chaining. Of the two
     * constructor arguments only the activity is kept, and it serves both as the dialog's context
     * and to start the store page.
     */
    public static class Builder {
        private final Activity activity;
        private Drawable icon;
        /**
         * Ratings at or above this value count as cleared; the star bar gives whole values from 1
         * to 5.
         */
        private float threshold = 4f;
        private String title, positiveText, negativeText, playStoreUrl;
        /**
         * Colour resource ids; 0, the default, leaves the view's own colour.
         */
        private int titleTextColor, positiveTextColor, negativeTextColor, ratingBarColor;
        private OnRatingSelectedListener ratingSelectedListener;
        private OnRatingFailedListener ratingFailedListener;
        private OnRatingChangedListener ratingChangedListener;
        private OnSubmitListener submitListener;

        public interface OnRatingSelectedListener {
            void onRatingSelected(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface OnRatingFailedListener {
            void onRatingFailed(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface OnRatingChangedListener {
            void onRatingChanged(float rating, boolean thresholdCleared);
        }

        public interface OnSubmitListener {
            void onSubmit(String feedback);
        }

        public Builder(Context context, Activity activity) {
            this.activity = activity;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveButtonTextColor(int colorRes) {
            this.positiveTextColor = colorRes;
            return this;
        }

        public Builder setNegativeButtonTextColor(int colorRes) {
            this.negativeTextColor = colorRes;
            return this;
        }

        public Builder setRatingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
            return this;
        }

        public Builder setPlayStoreUrl(String url) {
            this.playStoreUrl = url;
            return this;
        }

        public Builder setOnRatingSelectedListener(OnRatingSelectedListener listener) {
            this.ratingSelectedListener = listener;
            return this;
        }

        public Builder setOnRatingFailedListener(OnRatingFailedListener listener) {
            this.ratingFailedListener = listener;
            return this;
        }

        public Builder setOnRatingChangedListener(OnRatingChangedListener listener) {
            this.ratingChangedListener = listener;
            return this;
        }

        public Builder setOnSubmitListener(OnSubmitListener listener) {
            this.submitListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
