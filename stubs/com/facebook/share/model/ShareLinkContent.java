/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent: a link to share.
 * Only the builder's setters the app calls. Nothing reads the values, so none is kept.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    public static class Builder {

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setContentTitle(String title) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
