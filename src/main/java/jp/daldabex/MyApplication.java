package jp.daldabex;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;

import tw.wonderplanet.valkyrieanatomia.R;

public class MyApplication extends Application {

	/**
	 * Null until the system runs onCreate, which happens before any activity or fragment of the
	 * app is created.
	 */
	private static MyApplication m_Instance = null;

	public static MyApplication GetInstance() {
		return m_Instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_Instance = this;

		// From API 26 the push notifications are posted to this channel, which must exist first.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager ntfMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Creating a channel whose id already exists adds no second channel, so doing this on
			// every launch is harmless.
			ntfMgr.createNotificationChannel(new NotificationChannel("rg_ch1",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * Called by LocalizedFragment once the engine has a user id.
	 */
	public void LocalizedSdkInitialize() {
		AppsFlyerLib.getInstance().startTracking(this);
	}
}
