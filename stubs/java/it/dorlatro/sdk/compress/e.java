/*
 * Working replacement for the tracker SDK's device-identifier class, which no registry serves.
 */
package it.dorlatro.sdk.compress;

import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

final class e {
	private e() {
	}

	/** The device's value for an identifier name, "" when it has none. */
	static String a(String name) {
		String value = null;
		if ("os".equals(name)) {
			value = "android";
		} else if ("os_version".equals(name)) {
			value = Build.VERSION.RELEASE;
		} else if ("model".equals(name)) {
			value = Build.MODEL;
		} else if ("manufacturer".equals(name)) {
			value = Build.MANUFACTURER;
		} else if ("locale".equals(name)) {
			value = Locale.getDefault().toString();
		} else if ("timezone".equals(name)) {
			value = TimeZone.getDefault().getID();
		}
		return value == null ? "" : value;
	}
}
