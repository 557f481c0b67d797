/*
 * Stand-in for the Facebook SDK's ShareOpenGraphObject: the real SDK is not served. An Open Graph
 * object: its properties ("og:type", "og:title", ...) by name.
 */
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphObject {

    private final Map<String, Object> properties;

    private ShareOpenGraphObject(Builder builder) {
        this.properties = new HashMap<>(builder.properties);
    }

    public static final class Builder {

        private final Map<String, Object> properties = new HashMap<>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public Builder putPhoto(String key, SharePhoto value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
