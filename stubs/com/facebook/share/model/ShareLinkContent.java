/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent: a link to share.
 * The builder's setters go by the obfuscated names the app calls: a = content URL, b = image URL,
 * c = description, d = title.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final Uri contentUrl, imageUrl;
    private final String description, title;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
        description = builder.description;
        title = builder.title;
    }

    public static class Builder {
        private Uri contentUrl, imageUrl;
        private String description, title;

        public Builder a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder b(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder c(String description) {
            this.description = description;
            return this;
        }

        public Builder d(String title) {
            this.title = title;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
