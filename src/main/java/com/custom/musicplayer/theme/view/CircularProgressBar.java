/*
 * Spinner made indeterminate when built from the layout; setColor tints its animated drawable.
 */
package com.custom.musicplayer.theme.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate circular spinner whose colour can be set.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        Drawable drawable = getIndeterminateDrawable();
        if (drawable != null) {
            // mutate keeps the tint from reaching other bars that share the drawable; SRC_IN keeps
            // the shape and replaces its colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
