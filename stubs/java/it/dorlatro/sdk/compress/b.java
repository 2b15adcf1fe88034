/*
 * Working replacement for the tracker SDK's event queue, which no registry serves: events by
 * name, code or report wait here until they are sent, with the identifiers, to the server.
 */
package it.dorlatro.sdk.compress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

final class b {
	private static final List<JSONObject> queue = new ArrayList<JSONObject>();

	private b() {
	}

	static void a(String name) {
		add("name", name);
	}

	static void a(int code) {
		add("code", code);
	}

	static void a(j report) {
		add("report", new JSONObject(report.values));
	}

	private static synchronized void add(String key, Object value) {
		try {
			queue.add(new JSONObject().put(key, value).put("time", System.currentTimeMillis()));
		} catch (JSONException ex) {
			a.a_2("Bad event: " + ex);
		}
	}

	/** Drops the queued events. */
	static synchronized void a() {
		queue.clear();
	}

	/** Sends the queued events with the identifiers; they leave the queue once the server has them. */
	static synchronized void a_2(boolean start) {
		SortedMap<String, String> values = new TreeMap<String, String>();
		for (Map.Entry<String, String> id : d.a_9.entrySet()) {
			values.put(id.getKey(), id.getValue());
		}
		values.put("start", start ? "1" : "0");
		values.put("events", new JSONArray(queue).toString());
		f req = new f(a.b("e.json"), a.a(values));
		req.a_2();
		if (req.a == 200) {
			queue.clear();
		} else {
			a.a_2("Failed to send events: " + req.a);
		}
	}
}
