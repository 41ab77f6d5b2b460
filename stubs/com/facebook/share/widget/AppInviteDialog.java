/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog. It can always be
 * shown; show takes the invite and does nothing further (no network, no other app).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
    }
}
