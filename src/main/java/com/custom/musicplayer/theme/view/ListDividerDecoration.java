/*
 * Builds the standard DividerItemDecoration for the given orientation and replaces its default
 * divider with the drawable passed in.
 */
package com.custom.musicplayer.theme.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A RecyclerView divider drawn with the given drawable.
 */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation, Drawable divider) {
        super(context, orientation);
        setDrawable(divider);
    }
}
