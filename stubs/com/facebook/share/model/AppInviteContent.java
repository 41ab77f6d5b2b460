/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.AppInviteContent: an app invite. The
 * builder's setters go by the obfuscated names the app calls: a = app link URL, b = preview
 * image URL.
 */
package com.facebook.share.model;

public class AppInviteContent {
    private final String applinkUrl, previewImageUrl;

    private AppInviteContent(Builder builder) {
        applinkUrl = builder.applinkUrl;
        previewImageUrl = builder.previewImageUrl;
    }

    public static class Builder {
        private String applinkUrl, previewImageUrl;

        public Builder a(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder b(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
