// Stands in for SimpleRatingBar's ScaleRatingBar (library not served by any registry): a small star bar that shows a
// float rating.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class ScaleRatingBar extends RatingBar {

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setStepSize(0.1f);
    }
}
