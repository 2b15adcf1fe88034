/*
 * Stand-in for the GCM client library's registrar (no GCM service here): whether the app's own
 * server knows this device, kept in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Has no expiry check, unlike GCMRegistrar, which reports false once its stored lifespan has
	 * passed.
	 */
	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(PROPERTY_ON_SERVER, false);
	}

}
