/*
 * Stand-in for the AppsFlyer SDK (an ad attribution service, not rebuilt here): each call is
 * written to the log under the tag "AppsFlyer" instead of being sent.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private AppsFlyerLib() {
	}

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void startTracking(Application application) {
		Log.i(TAG, "startTracking " + application.getPackageName());
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + new TreeMap<String, Object>(eventValues));
	}

	public void setCustomerUserId(String id) {
		Log.i(TAG, "setCustomerUserId " + id);
	}

	public void sendDeepLinkData(Activity activity) {
		Log.i(TAG, "sendDeepLinkData " + activity.getIntent().getData());
	}
}
