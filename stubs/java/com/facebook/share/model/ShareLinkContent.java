/*
 * Stand-in for the Facebook SDK (a sharing service, not rebuilt here).
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the Facebook SDK's class, which extends ShareContent and is Parcelable, this stub only
 * holds these three values.
 */
public final class ShareLinkContent {
	private final Uri contentUrl;
	private final ShareHashtag shareHashtag;
	private final String quote;

	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
		shareHashtag = builder.shareHashtag;
		quote = builder.quote;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public ShareHashtag getShareHashtag() {
		return shareHashtag;
	}

	public String getQuote() {
		return quote;
	}

	public static class Builder {
		private Uri contentUrl;
		private ShareHashtag shareHashtag;
		private String quote;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setShareHashtag(ShareHashtag shareHashtag) {
			this.shareHashtag = shareHashtag;
			return this;
		}

		public Builder setQuote(String quote) {
			this.quote = quote;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
