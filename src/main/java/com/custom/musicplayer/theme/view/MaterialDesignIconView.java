package com.custom.musicplayer.theme.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text in the Material Design icon font, so each glyph of an icon
 * string (an HTML entity from the icon_* strings) shows as an icon.
 */
public class MaterialDesignIconView extends TextView {
    /** Loaded once: list rows create many of these views. */
    private static Typeface iconFont;

    public MaterialDesignIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/MaterialDesignIcons.ttf");
        }
        setTypeface(iconFont);
    }
}
