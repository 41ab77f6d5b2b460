/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.AppInviteContent: an app invite. Only
 * the builder's setters the app calls. Nothing reads the values, so none is kept.
 */
package com.facebook.share.model;

public class AppInviteContent {

    public static class Builder {

        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
