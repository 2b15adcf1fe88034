/*
 * Runs one of three jobs on its own thread, chosen by the constructor used: a start-up exchange,
 * an event given as a code or text, or an event given as a report object. The start-up job puts
 * the stored collector version (or "0.0") into a sorted header, builds an f from a.b("i.json") and
 * that header, and calls a_2 on it. It then branches on the f's a field and, for 200, parses its b
 * field as JSON into stored script data, d.a_6, d.a_8 and d.a_9. The event jobs run only while
 * a.b() is true.
 */
package it.dorlatro.sdk.compress;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CollectorTask extends Thread {
	// 1: start session, 2: event by code or name, 3: event by report object
	private int kind = 0;
	/**
	 * Event code for kind 2, where 0 means none: a task built with code 0 falls through to the
	 * text check and, since text is then null, does nothing.
	 */
	private int code = 0;
	private String text = null;
	private j payload = null;
	
	public CollectorTask() {
		kind = 1;
	}
		
	public CollectorTask(int taskCode) {
		kind = 2;
		code = taskCode;
	}
	
	public CollectorTask(String taskString) {
		kind = 2;
		text = taskString;
	}
	
	public CollectorTask(j report) {
		kind = 3;
		payload = report;
	}
		
	@Override
	public final void run() {
		switch (kind) {
		case 1:
			b.a("start_event");
			SortedMap<String, String> header = new TreeMap<String, String>();
			String v = a.a("collector_js_version");
			header.put("adtruth_js_collector_version", v == null ? "0.0" : v);
			f req = new f(a.b("i.json"), a.a(header));
			req.a_2();
			
			// Values 400 to 499 reset d.a_6 to 0, and any other value except 200 only logs,
			// leaving d.a_6 as it was.
			if (req.a >= 400 && req.a < 500) {
				a.a_2("Failed to initialize request");
				a.a_2("Please check APP_ID, APP_KEY, and PartTrack's settings your application");
				d.a_6 = 0;
			} else if (req.a != 200) {
        		a.a_2("Failed to initialize request");
        		a.a_2("Please check your device could connect internet");
        		a.a_2("Another case, DorlaTro server might be buzy, so please check later or contact us");
        	} else {
        		try {
        			JSONObject config = new JSONObject(req.b);
        			if (config.has("adtruth_js_collector_version")) {
        				String version = config.getString("adtruth_js_collector_version");
        				// The version is stored first, so a missing script key throws after it is
        				// saved; the catch below then sets d.a_6 to 0.
        				if (version != null && version.length() != 0) {
        					a.a_3("collector_js_version", version);
        					a.a_3("collector_js", config.getString("adtruth_js_collector"));
        				}
        			}
        			// A missing "status" key also throws and lands in the catch, and only a status
        			// of 1 goes on to the identifier step.
        			d.a_6 = config.getInt("status");
        			if (d.a_6 != 1) {
        				a.a_2("Invalid app status received");
        				a.a_2("Please cehck your app status about PartyTack");
        				b.a();
        			} else {
        				// d.a_8 is cleared only by an explicit ssl value of 0 and otherwise keeps
        				// its earlier value.
        				if (config.has("ssl") && config.getInt("ssl") == 0) {
        					d.a_8 = false;
        				}
        				JSONArray idList = config.getJSONArray("identifiers");
        				for (int i = 0; i < idList.length(); i++) {
        					String key = idList.getString(i);
        					String value = e.a(key);
        					// Identifiers whose value from e.a is empty are left out of d.a_9.
        					if (value.length() > 0) {
        						d.a_9.put(key, value);
        					}
        				}
        				b.a_2(true);
        			}
        		} catch (JSONException ex) {
        			ex.printStackTrace();
        			d.a_6 = 0;
        		}
        	}
			break;
		case 2:
			// When a.b() is true, a non-zero code takes precedence over text, and b.a_2 is called
			// with false after either one.
			if (a.b()) {
				if (code != 0) {
					b.a(code);
					b.a_2(false);
				} else if (text != null) {
					b.a(text);
					b.a_2(false);
				}
			}
			break;
		case 3:
			if (a.b()) {
				if (payload != null) {
					b.a(payload);
					b.a_2(false);
				}
			}
			break;
		}
	}
	
}
