/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.LikeView: a view that takes the style
 * and the object to like and does nothing further (no network).
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {

    public enum Style {
        BUTTON
    }

    public enum ObjectType {
        PAGE
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeViewStyle(Style likeViewStyle) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }
}
