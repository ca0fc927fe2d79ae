/*
 * Fills MainActivity's container field from the layout when ButterKnife.bind(this) runs in
 * onCreate. findRequiredViewAsType throws if the view is missing or is not a FrameLayout. unbind
 * clears nothing, so the field keeps its view.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity_ViewBinding(MainActivity target, View source) {
    target.container = Utils.findRequiredViewAsType(source,
        R.id.container, "field 'container'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
