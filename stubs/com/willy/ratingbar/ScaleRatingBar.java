// Stand-in for the scaling rating bar of the SimpleRatingBar library (com.willy.ratingbar.ScaleRatingBar).
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
