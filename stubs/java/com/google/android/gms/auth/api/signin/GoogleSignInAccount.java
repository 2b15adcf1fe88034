/*
 * Stand-in for Google Play services' signed-in account (no Google sign-in service here).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String email;

	GoogleSignInAccount(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	/** No ID token is issued without Google's servers. */
	public String getIdToken() {
		return null;
	}
}
