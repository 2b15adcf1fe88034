/*
 * Stand-in for the Facebook SDK (a sharing service, not rebuilt here).
 */
package com.facebook.share;

public interface Sharer {
	class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
