/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareButton: a button that takes the
 * link content and does nothing further (no network, no other app).
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {
    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareContent(ShareLinkContent shareContent) {
    }
}
