/*
 * Stand-in for the GCM client library's base service (no GCM service here): it hands the
 * REGISTRATION and RECEIVE intents it is started with to the callbacks below.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + String.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returns whether to retry; this stand-in never retries by itself. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			String action = intent.getAction();
			if (ACTION_REGISTRATION.equals(action)) {
				String error = intent.getStringExtra("error");
				String unregistered = intent.getStringExtra("unregistered");
				if (error != null) {
					if ("SERVICE_NOT_AVAILABLE".equals(error)) {
						onRecoverableError(context, error);
					} else {
						onError(context, error);
					}
				} else if (unregistered != null) {
					onUnregistered(context, unregistered);
				} else {
					onRegistered(context, intent.getStringExtra("registration_id"));
				}
			} else if (ACTION_RECEIVE.equals(action)) {
				if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
					String total = intent.getStringExtra("total_deleted");
					// A non-numeric total throws here; the GCM library logs that error and skips
					// the callback.
					onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
				} else {
					onMessage(context, intent);
				}
			}
		} finally {
			// Releases the wake lock of a receiver that started this service wakefully.
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
