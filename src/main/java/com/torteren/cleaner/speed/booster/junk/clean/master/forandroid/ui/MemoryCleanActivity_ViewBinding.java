/*
 * Binds the views of a memory-clean screen into the matching fields of a MemoryCleanActivity and
 * connects its clear button to the activity's onClickClear method. The constructor looks up every
 * view by id in the given root view, and each lookup is required. The activity is held in target
 * and the clear button in clearView until unbind runs. unbind sets every bound field back to null
 * and removes the click listener, and it may run only once per binding.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.john.waveview.WaveView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.CheckView;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.CounterView;
import com.skyfishjy.library.RippleBackground;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

/**
 * Implements Unbinder so the owner can later release every view reference this binding placed into
 * the activity.
 */
public class MemoryCleanActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and that null is how a second
     * unbind call is detected.
     */
    private MemoryCleanActivity target;
    /**
     * The clear button's view, kept so unbind can remove the listener attached in the constructor.
     */
    private View clearView;

    /**
     * The view argument is the root whose tree is searched for each id. Each lookup is required,
     * so a missing id, or a view of the wrong class, throws IllegalStateException with the quoted
     * field description in its message. The activity's fields are therefore either all set or
     * construction fails partway.
     */
    public MemoryCleanActivity_ViewBinding(final MemoryCleanActivity memoryCleanActivity, View view) {
        this.target = memoryCleanActivity;
        memoryCleanActivity.mListView = Utils.findRequiredViewAsType(view, R.id.listview, "field 'mListView'", ListView.class);
        memoryCleanActivity.mwaveView = Utils.findRequiredViewAsType(view, R.id.wave_view, "field 'mwaveView'", WaveView.class);
        memoryCleanActivity.rl_adviews = Utils.findRequiredViewAsType(view, R.id.rl_adviews, "field 'rl_adviews'", RelativeLayout.class);
        memoryCleanActivity.tv_total_ram_size = Utils.findRequiredViewAsType(view, R.id.tv_total_ram_size, "field 'tv_total_ram_size'", TextView.class);
        memoryCleanActivity.progress_bar_1 = Utils.findRequiredViewAsType(view, R.id.progress_bar_1, "field 'progress_bar_1'", RingProgressBar.class);
        // rippleBackground is looked up by R.id.content rather than an id named after the field,
        // so the layout must give that id to a RippleBackground.
        memoryCleanActivity.rippleBackground = Utils.findRequiredViewAsType(view, R.id.content, "field 'rippleBackground'", RippleBackground.class);
        memoryCleanActivity.iv_rocket_anim = Utils.findRequiredViewAsType(view, R.id.iv_rocket_anim, "field 'iv_rocket_anim'", ImageView.class);
        memoryCleanActivity.iv_rocket_anim_sec = Utils.findRequiredViewAsType(view, R.id.iv_rocket_anim_sec, "field 'iv_rocket_anim_sec'", ImageView.class);
        memoryCleanActivity.check_tick = Utils.findRequiredViewAsType(view, R.id.check_tick, "field 'check_tick'", CheckView.class);
        memoryCleanActivity.tv_used_ram_size = Utils.findRequiredViewAsType(view, R.id.tv_used_ram_size, "field 'tv_used_ram_size'", TextView.class);
        memoryCleanActivity.header = Utils.findRequiredViewAsType(view, R.id.header, "field 'header'", RelativeLayout.class);
        memoryCleanActivity.rl_booost = Utils.findRequiredViewAsType(view, R.id.rl_booost, "field 'rl_booost'", RelativeLayout.class);
        memoryCleanActivity.rl_totalRAM = Utils.findRequiredViewAsType(view, R.id.rl_totalRAM, "field 'rl_totalRAM'", RelativeLayout.class);
        memoryCleanActivity.rl_rocket_anim = Utils.findRequiredViewAsType(view, R.id.rl_rocket_anim, "field 'rl_rocket_anim'", LinearLayout.class);
        memoryCleanActivity.rl_ripple = Utils.findRequiredViewAsType(view, R.id.rl_ripple, "field 'rl_ripple'", RelativeLayout.class);
        memoryCleanActivity.circular_progress = Utils.findRequiredViewAsType(view, R.id.circular_progress, "field 'circular_progress'", CircularProgressIndicator.class);
        memoryCleanActivity.textCounter = Utils.findRequiredViewAsType(view, R.id.textCounter, "field 'textCounter'", CounterView.class);
        memoryCleanActivity.sufix = Utils.findRequiredViewAsType(view, R.id.sufix, "field 'sufix'", TextView.class);
        memoryCleanActivity.tv_junk_cleaned = Utils.findRequiredViewAsType(view, R.id.tv_junk_cleaned, "field 'tv_junk_cleaned'", TextView.class);
        memoryCleanActivity.tv_used_ram = Utils.findRequiredViewAsType(view, R.id.tv_used_ram, "field 'tv_used_ram'", TextView.class);
        memoryCleanActivity.tv_ram_used = Utils.findRequiredViewAsType(view, R.id.tv_ram_used, "field 'tv_ram_used'", TextView.class);
        memoryCleanActivity.tv_used_size_suffix = Utils.findRequiredViewAsType(view, R.id.tv_used_size_suffix, "field 'tv_used_size_suffix'", TextView.class);
        memoryCleanActivity.tv_total_ram = Utils.findRequiredViewAsType(view, R.id.tv_total_ram, "field 'tv_total_ram'", TextView.class);
        memoryCleanActivity.rl_ram_usage = Utils.findRequiredViewAsType(view, R.id.rl_ram_usage, "field 'rl_ram_usage'", RelativeLayout.class);
        memoryCleanActivity.rl_oval_shape = Utils.findRequiredViewAsType(view, R.id.rl_oval_shape, "field 'rl_oval_shape'", RelativeLayout.class);
        memoryCleanActivity.iv_back_btn_cleaned = Utils.findRequiredViewAsType(view, R.id.iv_back_btn_cleaned, "field 'iv_back_btn_cleaned'", ImageView.class);
        memoryCleanActivity.tv_junk_Cleaned = Utils.findRequiredViewAsType(view, R.id.tv_junk_Cleaned, "field 'tv_junk_Cleaned'", TextView.class);
        memoryCleanActivity.pb_waiting = Utils.findRequiredViewAsType(view, R.id.pb_waiting, "field 'pb_waiting'", ProgressBar.class);
        memoryCleanActivity.iv_back_btn_ = Utils.findRequiredViewAsType(view, R.id.iv_back_btn_, "field 'iv_back_btn_'", ImageView.class);
        memoryCleanActivity.iv_back_btn = Utils.findRequiredViewAsType(view, R.id.iv_back_btn, "field 'iv_back_btn'", ImageView.class);
        memoryCleanActivity.bottom_lin = Utils.findRequiredViewAsType(view, R.id.bottom_lin, "field 'bottom_lin'", LinearLayout.class);
        memoryCleanActivity.rl_white_boost_anim = Utils.findRequiredViewAsType(view, R.id.rl_white_boost_anim, "field 'rl_white_boost_anim'", RelativeLayout.class);
        memoryCleanActivity.tv_new_progress = Utils.findRequiredViewAsType(view, R.id.tv_new_progress, "field 'tv_new_progress'", TextView.class);
        // This lookup has no type argument, so nothing is cast and a view of any class with this
        // id is accepted.
        memoryCleanActivity.mProgressBar = Utils.findRequiredView(view, R.id.progressBar, "field 'mProgressBar'");
        memoryCleanActivity.mProgressBarText = Utils.findRequiredViewAsType(view, R.id.progressBarText, "field 'mProgressBarText'", TextView.class);
        memoryCleanActivity.ram_used = Utils.findRequiredViewAsType(view, R.id.ram_used, "field 'ram_used'", TextView.class);
        // A single lookup serves both the clearButton field and the onClickClear handler, which is
        // why its description names both.
        View clearView = Utils.findRequiredView(view, R.id.clear_button, "field 'clearButton' and method 'onClickClear'");
        // castView checks that the view already found is a Button and fails with the field
        // description otherwise.
        memoryCleanActivity.clearButton = Utils.castView(clearView, R.id.clear_button, "field 'clearButton'", Button.class);
        // The debouncing listener drops a tap that arrives before the previous click's reset has
        // run, so rapid repeated taps call onClickClear only once.
        clearView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                memoryCleanActivity.onClickClear();
            }
        });
        // The constructor's local variable has the same name, so the value is copied into the
        // field here for unbind to use.
        this.clearView = clearView;
    }

    @Override
    public void unbind() {
        // The target is read and checked before anything else, and the field is cleared first, so
        // a second call throws instead of clearing the activity's fields again.
        MemoryCleanActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on, activity code that reads any of these fields gets null, so it must not
        // touch them after unbind.
        target.mListView = null;
        target.mwaveView = null;
        target.rl_adviews = null;
        target.tv_total_ram_size = null;
        target.progress_bar_1 = null;
        target.rippleBackground = null;
        target.iv_rocket_anim = null;
        target.iv_rocket_anim_sec = null;
        target.check_tick = null;
        target.tv_used_ram_size = null;
        target.header = null;
        target.rl_booost = null;
        target.rl_totalRAM = null;
        target.rl_rocket_anim = null;
        target.rl_ripple = null;
        target.circular_progress = null;
        target.textCounter = null;
        target.sufix = null;
        target.tv_junk_cleaned = null;
        target.tv_used_ram = null;
        target.tv_ram_used = null;
        target.tv_used_size_suffix = null;
        target.tv_total_ram = null;
        target.rl_ram_usage = null;
        target.rl_oval_shape = null;
        target.iv_back_btn_cleaned = null;
        target.tv_junk_Cleaned = null;
        target.pb_waiting = null;
        target.iv_back_btn_ = null;
        target.iv_back_btn = null;
        target.bottom_lin = null;
        target.rl_white_boost_anim = null;
        target.tv_new_progress = null;
        target.mProgressBar = null;
        target.mProgressBarText = null;
        target.ram_used = null;
        target.clearButton = null;

        // Removing the listener releases the anonymous listener, which holds a reference to the
        // activity. The button reference is then dropped.
        clearView.setOnClickListener(null);
        clearView = null;
    }
}
