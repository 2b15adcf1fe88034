/*
 * Stand-in for Helpshift's bridge (a support service whose server is not here): each call is
 * written to the log under the tag "Helpshift" instead of opening Helpshift's screens.
 */
package com.helpshift;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public final class HelpshiftBridge {
	static final String TAG = "Helpshift";

	private HelpshiftBridge() {
	}

	public static void initWithDelegates(Activity activity) {
		Log.i(TAG, "initWithDelegates " + activity.getClass().getSimpleName());
	}

	public static void showConversation(Map<String, Object> config) {
		Log.i(TAG, "showConversation " + config);
	}

	public static void showSingleFAQ(String publishId) {
		Log.i(TAG, "showSingleFAQ " + publishId);
	}
}
