/*
 * Binds the views of a BatterySavingActivity layout into that activity's fields with ButterKnife's
 * helpers and wires the clear button to the activity's onClickClear. The constructor does every
 * lookup at once against the given root view. unbind later reverses this by nulling each field and
 * detaching the click listener. The binding holds the activity in target until unbind, and unbind
 * may run only once.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.CheckView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.CounterView;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class BatterySavingActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity, set by the constructor; unbind clears it and uses null here to detect a
     * second call.
     */
    private BatterySavingActivity target;
    /**
     * Kept only so unbind can remove the listener from the clear button.
     */
    private View clearView;

    public BatterySavingActivity_ViewBinding(BatterySavingActivity batterySavingActivity, View view) {
        this.target = batterySavingActivity;
        // Each required lookup throws an exception naming the quoted field when the ID is missing
        // from the layout or the view has another type, so a layout change fails at bind time
        // rather than leaving a null field.
        batterySavingActivity.mListView = Utils.findRequiredViewAsType(view, R.id.listview, "field 'mListView'", ListView.class);
        batterySavingActivity.rl_adview = Utils.findRequiredViewAsType(view, R.id.rl_adview, "field 'rl_adview'", RelativeLayout.class);
        batterySavingActivity.header = Utils.findRequiredViewAsType(view, R.id.header, "field 'header'", RelativeLayout.class);
        batterySavingActivity.textCounter = Utils.findRequiredViewAsType(view, R.id.textCounter, "field 'textCounter'", CounterView.class);
        batterySavingActivity.sufix = Utils.findRequiredViewAsType(view, R.id.sufix, "field 'sufix'", TextView.class);
        batterySavingActivity.bottom_lin = Utils.findRequiredViewAsType(view, R.id.bottom_lin, "field 'bottom_lin'", LinearLayout.class);
        batterySavingActivity.layout_container = Utils.findRequiredViewAsType(view, R.id.layout_container, "field 'layout_container'", RelativeLayout.class);
        batterySavingActivity.check_tick = Utils.findRequiredViewAsType(view, R.id.check_tick, "field 'check_tick'", CheckView.class);
        batterySavingActivity.iv_blink_large = Utils.findRequiredViewAsType(view, R.id.iv_blink_large, "field 'iv_blink_large'", ImageView.class);
        batterySavingActivity.iv_blink_medium = Utils.findRequiredViewAsType(view, R.id.iv_blink_medium, "field 'iv_blink_medium'", ImageView.class);
        batterySavingActivity.iv_blink_normal = Utils.findRequiredViewAsType(view, R.id.iv_blink_normal, "field 'iv_blink_normal'", ImageView.class);
        batterySavingActivity.tv_battery_saved = Utils.findRequiredViewAsType(view, R.id.tv_battery_saved, "field 'tv_battery_saved'", TextView.class);
        batterySavingActivity.tv_battery_save_suffix = Utils.findRequiredViewAsType(view, R.id.tv_battery_save_suffix, "field 'tv_battery_save_suffix'", TextView.class);
        batterySavingActivity.rl_battery_saver_anim = Utils.findRequiredViewAsType(view, R.id.rl_battery_saver_anim, "field 'rl_battery_saver_anim'", LinearLayout.class);
        // The field progress_bar is bound from the ID progress_bar_1, so renaming either side
        // needs this line changed.
        batterySavingActivity.progress_bar = Utils.findRequiredViewAsType(view, R.id.progress_bar_1, "field 'progress_bar'", RingProgressBar.class);
        batterySavingActivity.iv_back_btn_battery_saver = Utils.findRequiredViewAsType(view, R.id.iv_back_btn_battery_saver, "field 'iv_back_btn_battery_saver'", ImageView.class);
        // Bound as a plain View with no type cast, so the layout may use any view class for this
        // ID.
        batterySavingActivity.mProgressBar = Utils.findRequiredView(view, R.id.progressBar, "field 'mProgressBar'");
        batterySavingActivity.mProgressBarText = Utils.findRequiredViewAsType(view, R.id.progressBarText, "field 'mProgressBarText'", TextView.class);
        batterySavingActivity.iv_back_btn = Utils.findRequiredViewAsType(view, R.id.iv_back_btn, "field 'iv_back_btn'", ImageView.class);
        // Looked up once and used for both the cast field and the listener, so both refer to the
        // same view instance.
        View clearView = Utils.findRequiredView(view, R.id.clear_button, "field 'clearButton' and method 'onClickClear'");
        batterySavingActivity.clearButton = Utils.castView(clearView, R.id.clear_button, "field 'clearButton'", Button.class);
        // ButterKnife's debouncing listener ignores further clicks on bound views until its
        // re-enable step runs on the main thread, so a fast double tap calls onClickClear once.
        clearView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                batterySavingActivity.onClickClear();
            }
        });
        this.clearView = clearView;
        batterySavingActivity.native_admob_container = Utils.findRequiredViewAsType(view, R.id.native_admob_container, "field 'native_admob_container'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        BatterySavingActivity target = this.target;
        // A second unbind finds target already null and throws instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.rl_adview = null;
        target.header = null;
        target.textCounter = null;
        target.sufix = null;
        target.bottom_lin = null;
        target.layout_container = null;
        target.check_tick = null;
        target.iv_blink_large = null;
        target.iv_blink_medium = null;
        target.iv_blink_normal = null;
        target.tv_battery_saved = null;
        target.tv_battery_save_suffix = null;
        target.rl_battery_saver_anim = null;
        target.progress_bar = null;
        target.iv_back_btn_battery_saver = null;
        target.mProgressBar = null;
        target.mProgressBarText = null;
        target.iv_back_btn = null;
        target.clearButton = null;
        target.native_admob_container = null;

        // Removing the listener drops its reference to the activity, so the view no longer keeps
        // the activity reachable.
        clearView.setOnClickListener(null);
        clearView = null;
    }
}
