/*
 * Stand-in for com.poliveira.apps.parallaxlistview.ParallaxListView (a ListView library no
 * registry serves). Only the member the app calls beyond ListView: setParallaxView, which puts the
 * given view at the top of the list as its header, once. The header scrolls with the list.
 */
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ParallaxListView extends ListView {
    private View parallaxView;

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxView(View view) {
        if (view == parallaxView) {
            return;
        }
        if (parallaxView != null) {
            removeHeaderView(parallaxView);
        }
        parallaxView = view;
        addHeaderView(view);
    }
}
