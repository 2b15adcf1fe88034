/*
 * Stand-in for the Facebook SDK's access token (a sign-in service, not rebuilt here): the token
 * of the last successful login, valid for 60 days, until logout.
 */
package com.facebook;

public final class AccessToken {
	private static final long VALID_MILLIS = 60L * 24 * 60 * 60 * 1000;
	/**
	 * Kept in memory only and lost on restart, unlike the Facebook SDK, which persists the current
	 * token.
	 */
	private static AccessToken current = null;

	private final String userId;
	private final long expires;

	public AccessToken(String userId) {
		this.userId = userId;
		this.expires = System.currentTimeMillis() + VALID_MILLIS;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}

	public String getUserId() {
		return userId;
	}
}
