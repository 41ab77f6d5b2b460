/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.AppInviteContent: an app invite. The
 * builder's setters go by the obfuscated names the app calls: a = app link URL, b = preview
 * image URL. Nothing reads the values, so none is kept.
 */
package com.facebook.share.model;

public class AppInviteContent {

    public static class Builder {

        public Builder a(String applinkUrl) {
            return this;
        }

        public Builder b(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
