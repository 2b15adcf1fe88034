/*
 * Stand-in for Google Play services' sign-in entry point (no Google sign-in service here).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	/** The extra of the sign-in screen's result that carries the signed-in e-mail. */
	public static final String EXTRA_EMAIL = "email";
	/** The status of a sign-in that the user left or that failed. */
	public static final int SIGN_IN_CANCELLED = 12501;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	/** A completed task: the account when the result carries its e-mail, else failed. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String email = (data == null) ? null : data.getStringExtra(EXTRA_EMAIL);
		if (email == null) {
			return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign-in cancelled"));
		}
		return Task.forResult(new GoogleSignInAccount(email));
	}
}
