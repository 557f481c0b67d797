/*
 * Stand-in for the Facebook SDK's ShareLinkContent: the real SDK is not served. A link to share,
 * with its description.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    private final String contentDescription;

    private ShareLinkContent(Builder builder) {
        super(builder.contentUrl);
        this.contentDescription = builder.contentDescription;
    }

    public static final class Builder {

        private Uri contentUrl;
        private String contentDescription;

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
