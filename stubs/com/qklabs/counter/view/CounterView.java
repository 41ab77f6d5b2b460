/*
 * Stand-in for com.qklabs.counter.view.CounterView (a counter view library no registry serves).
 * Only the members the app calls: a TextView showing a count that handleTouch moves by the step
 * in the current direction, kept within 0..max. handleTouch(true) (a tap anywhere on the screen)
 * also turns the direction round when the count reaches 0 or max, so repeated taps go back and
 * forth; handleTouch(false) (a direction button) keeps the chosen direction.
 */
package com.qklabs.counter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CounterView extends TextView {

    public enum Direction {
        UP, DOWN
    }

    private int count;
    private int maxCount = Integer.MAX_VALUE;
    private int stepCount = 1;
    private Direction direction = Direction.UP;

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(String.valueOf(count));
    }

    /** Shows the count as given; animate is not used. */
    public void setCount(int count, boolean animate) {
        this.count = count;
        setText(String.valueOf(count));
    }

    public int getCount() {
        return count;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void handleTouch(boolean turnAtEnds) {
        int next = count + (direction == Direction.UP ? stepCount : -stepCount);
        next = Math.max(0, Math.min(maxCount, next));
        if (turnAtEnds && (next == 0 || next == maxCount)) {
            direction = direction == Direction.UP ? Direction.DOWN : Direction.UP;
        }
        setCount(next, true);
    }
}
