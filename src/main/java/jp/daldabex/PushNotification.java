/*
 * Receives GCM callbacks for the sender ID taken from MainFragment.SENDER_ID. Every callback here
 * only writes a log line under the GCMIntentService tag, and onRecoverableError hands its decision
 * to the base class.
 */
package jp.daldabex;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class PushNotification extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	
	public PushNotification() {
		// このコンストラクタは必須
		// そしてその引数は Sender ID
		super(MainFragment.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		DebugLog.i(TAG, "Device registered: regId = " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		DebugLog.i(TAG, "Device unregistered");
		// The check only adds a log line; nothing else happens when the device is not registered
		// on the server.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			DebugLog.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		DebugLog.i(TAG, "Received message");
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		DebugLog.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		DebugLog.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		DebugLog.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's answer unchanged, so its default decides what happens after the
		// error.
		return super.onRecoverableError(context, errorId);
	}
}
