/*
 * Working replacement for the tracker SDK's own helper class, which no registry serves: stored
 * values, the server's URLs, request bodies, error logging and the active check.
 * The server's base URL is the system property "it.dorlatro.sdk.server" (this machine by default).
 */
package it.dorlatro.sdk.compress;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;

final class a {
	static final String SERVER_PROPERTY = "it.dorlatro.sdk.server";
	static final String TAG = "DorlaTro";

	/** Values stored by the SDK, kept in a file of the temporary folder (the app's cache). */
	static final File STORE = new File(System.getProperty("java.io.tmpdir"), "dorlatro_sdk.properties");

	private a() {
	}

	/** The stored value of a key, or null. */
	static synchronized String a(String key) {
		return load().getProperty(key);
	}

	static synchronized void a_3(String key, String value) {
		Properties values = load();
		values.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(STORE)) {
			values.store(out, null);
		} catch (IOException ex) {
			a_2("Could not store " + key + ": " + ex);
		}
	}

	private static Properties load() {
		Properties values = new Properties();
		if (STORE.exists()) {
			try (InputStream in = new FileInputStream(STORE)) {
				values.load(in);
			} catch (IOException ex) {
				a_2("Could not read stored values: " + ex);
			}
		}
		return values;
	}

	/** The URL of a path on the tracker server; https is used as http once SSL is turned off. */
	static String b(String path) {
		String base = System.getProperty(SERVER_PROPERTY, "https://localhost/");
		if (!d.a_8 && base.startsWith("https://")) {
			base = "http://" + base.substring("https://".length());
		}
		return base.endsWith("/") ? base + path : base + "/" + path;
	}

	/** The URL-encoded request body of the given values. */
	static String a(SortedMap<String, String> values) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
		return body.toString();
	}

	/** Logs an SDK error. */
	static void a_2(String message) {
		Log.e(TAG, message);
	}

	/** Whether the SDK is active. */
	static boolean b() {
		return d.a_6 == 1;
	}
}
