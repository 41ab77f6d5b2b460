/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent: a link to share.
 * The builder's setters go by the obfuscated names the app calls: a = content URL, b = image URL,
 * c = description, d = title. Nothing reads the values, so none is kept.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    public static class Builder {

        public Builder a(Uri contentUrl) {
            return this;
        }

        public Builder b(Uri imageUrl) {
            return this;
        }

        public Builder c(String description) {
            return this;
        }

        public Builder d(String title) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
