/*
 * Stand-in for the Facebook SDK's ShareOpenGraphAction: the real SDK is not served. An Open Graph
 * action: its type and the objects and photos it carries, by name.
 */
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {

    private final String actionType;
    private final Map<String, Object> properties;

    private ShareOpenGraphAction(Builder builder) {
        this.actionType = builder.actionType;
        this.properties = new HashMap<>(builder.properties);
    }

    public static final class Builder {

        private String actionType;
        private final Map<String, Object> properties = new HashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject value) {
            properties.put(key, value);
            return this;
        }

        public Builder putPhoto(String key, SharePhoto value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
