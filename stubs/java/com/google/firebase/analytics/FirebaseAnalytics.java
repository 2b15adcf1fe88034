/*
 * Stand-in for Firebase Analytics (no Firebase service here): each call is written to the log
 * under the tag "FirebaseAnalytics" instead of being sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setUserId(String id) {
		Log.i(TAG, "setUserId " + id);
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder text = new StringBuilder("logEvent ").append(name);
		if (params != null) {
			for (String key : new java.util.TreeSet<String>(params.keySet())) {
				text.append(' ').append(key).append('=').append(params.get(key));
			}
		}
		Log.i(TAG, text.toString());
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "setUserProperty " + name + "=" + value);
	}
}
