/*
 * A text view fixed to the regular SFProDisplay asset font. All three constructors call applyFont
 * once the superclass has finished, so the font replaces any typeface set by the superclass
 * constructors.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RegularFont extends AppCompatTextView {
    public RegularFont(Context context) {
        super(context);
        applyFont();
    }

    public RegularFont(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFont();
    }

    public RegularFont(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyFont();
    }

    public void applyFont() {
        // Passing 0 selects the NORMAL style of the loaded asset.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SFProDisplay-Regular.ttf"), 0);
    }
}
