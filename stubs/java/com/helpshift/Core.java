/*
 * Stand-in for Helpshift's core (a support service whose server is not here): a push is written
 * to the log under the tag "Helpshift".
 */
package com.helpshift;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class Core {
	private Core() {
	}

	public static void handlePush(Context context, Intent intent) {
		Log.i(HelpshiftBridge.TAG, "handlePush " + intent.getStringExtra("message"));
	}
}
