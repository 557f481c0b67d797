/*
 * Stand-in for the Facebook SDK's ShareContent: the real SDK is not served. The base of what a
 * share dialog shows.
 */
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {

    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }
}
