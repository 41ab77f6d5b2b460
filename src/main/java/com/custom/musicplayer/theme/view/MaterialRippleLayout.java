package com.custom.musicplayer.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout wrapping one child. A click listener set on the layout goes to that child, so
 * the listener sees the child's id; a null listener leaves the child unclickable.
 */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a ripple of this colour over the layout while its child is pressed (API 21 and up).
     */
    public void setRippleColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setAddStatesFromChildren(true);
            setForeground(new RippleDrawable(ColorStateList.valueOf(color), null, new ColorDrawable(Color.WHITE)));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (getChildCount() == 0) {
            super.setOnClickListener(listener);
            return;
        }
        View child = getChildAt(0);
        child.setOnClickListener(listener);
        if (listener == null) {
            child.setClickable(false);
        }
    }
}
