/*
 * Working replacement for the tracker SDK's request class, which no registry serves: one
 * form-encoded POST to the tracker server.
 */
package it.dorlatro.sdk.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class f {
	private static final int TIMEOUT_MSEC = 30 * 1000;

	/** The answer's status, 0 when the server could not be reached. */
	int a = 0;
	/** The answer's body. */
	String b = null;

	private final String url;
	private final String body;

	f(String url, String body) {
		this.url = url;
		this.body = body;
	}

	void a_2() {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setConnectTimeout(TIMEOUT_MSEC);
			con.setReadTimeout(TIMEOUT_MSEC);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			a = con.getResponseCode();
			InputStream in = (a >= 400) ? con.getErrorStream() : con.getInputStream();
			if (in != null) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > -1) {
					data.write(buf, 0, n);
				}
				in.close();
				b = data.toString("UTF-8");
			}
		} catch (IOException ex) {
			it.dorlatro.sdk.compress.a.a_2("Request failed: " + url + ": " + ex);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
