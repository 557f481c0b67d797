/*
 * Stand-in for the Facebook SDK's ShareOpenGraphContent: the real SDK is not served. An Open
 * Graph story: the action and the name of its property to preview.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareOpenGraphContent extends ShareContent {

    private final ShareOpenGraphAction action;
    private final String previewPropertyName;

    private ShareOpenGraphContent(Builder builder) {
        super(builder.contentUrl);
        this.action = builder.action;
        this.previewPropertyName = builder.previewPropertyName;
    }

    public static final class Builder {

        private Uri contentUrl;
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
