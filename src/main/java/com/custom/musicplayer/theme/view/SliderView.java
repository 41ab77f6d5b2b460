/*
 * SeekBar fixed to a maximum of 100 that takes its own change listener at construction and
 * forwards only user-made changes to an OnValueChangedListener. The colour setters tint the bar on
 * API 21 and up and do nothing on older versions.
 */
package com.custom.musicplayer.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek slider over 0-100. The listener hears only the user's moves, never setValue.
 */
public class SliderView extends SeekBar {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener listener;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        // This takes the SeekBar's single listener slot, so a later setOnSeekBarChangeListener
        // from outside would replace it and stop value callbacks.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        // SeekBar clamps values outside 0-100, and fromUser is false here, so no callback fires.
        setProgress(value);
    }

    /** Colour of the filled part and the thumb. */
    public void setProcessColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setProgressTintList(ColorStateList.valueOf(color));
            setThumbTintList(ColorStateList.valueOf(color));
        }
    }

    /** Colour of the track behind the filled part. */
    @Override
    public void setBackgroundColor(int color) {
        // The view's own background is left unchanged; only the track tint is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setProgressBackgroundTintList(ColorStateList.valueOf(color));
        }
    }
}
