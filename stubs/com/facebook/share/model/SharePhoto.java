/*
 * Stand-in for the Facebook SDK's SharePhoto: the real SDK is not served. A photo (bitmap or
 * image URL) attached to shared content.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Unlike the SDK's SharePhoto, which has getters such as getBitmap and getImageUrl, this stub
 * offers no way to read its fields back.
 */
public final class SharePhoto {

    private final Bitmap bitmap;
    private final Uri imageUrl;
    private final boolean userGenerated;
    private final Bundle parameters;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
        this.imageUrl = builder.imageUrl;
        this.userGenerated = builder.userGenerated;
        this.parameters = new Bundle(builder.parameters);
    }

    public static final class Builder {

        private Bitmap bitmap;
        private Uri imageUrl;
        private boolean userGenerated;
        private final Bundle parameters = new Bundle();

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public Builder setParameter(String key, String value) {
            parameters.putString(key, value);
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
