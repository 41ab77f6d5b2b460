/*
 * Draws one 12dp line per pager page with 4dp gaps, centred across the width at mid-height, the
 * current page in the selected paint. setViewPager must come before setOnPageChangeListener, which
 * adds to that pager, and every page selection redraws the row.
 */
package com.custom.musicplayer.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of short lines, one per page of a ViewPager, the current page's line in the selected
 * colour. Page-change listeners set on it are added to the pager.
 */
public class LinePageIndicator extends View {
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 2dp converted to pixels: at density 3 the stroke is 6 pixels.
        unselectedPaint.setStrokeWidth(2 * density);
        selectedPaint.setStrokeWidth(2 * density);
    }

    public void setUnselectedColor(int color) {
        unselectedPaint.setColor(color);
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        pager.setCurrentItem(initialPosition);
        // setCurrentItem reports a selection only when the page changes, so this redraw covers an
        // unchanged page.
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager with an adapter is set, or while it has no pages.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float lineWidth = 12 * density, gap = 4 * density;
        float left = (getWidth() - count * lineWidth - (count - 1) * gap) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (lineWidth + gap);
            canvas.drawLine(x, y, x + lineWidth, y, i == viewPager.getCurrentItem() ? selectedPaint : unselectedPaint);
        }
    }
}
