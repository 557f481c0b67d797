/*
 * Stand-in for the Facebook SDK's Sharer: the real SDK is not served.
 */
package com.facebook.share;

public interface Sharer {

    /**
     * The outcome of a share: the id of the published post.
     */
    final class Result {

        private final String postId;

        private Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
