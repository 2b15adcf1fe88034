/*
 * Stand-in for Google Play services' sign-in client (no Google sign-in service here): sign-out
 * is written to the log under the tag "GoogleSignIn".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	/** The action of the sign-in screen's intent. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	/** The sign-in screen; it answers with the account's e-mail in GoogleSignIn.EXTRA_EMAIL. */
	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail);
	}

	public Task<Void> signOut() {
		Log.i("GoogleSignIn", "signOut");
		return Task.forResult(null);
	}
}
