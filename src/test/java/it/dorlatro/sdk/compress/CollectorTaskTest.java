/*
 * Runs CollectorTask threads against a local TestServer and checks the form-encoded bodies the
 * tasks post, along with the values each run leaves behind. The server answers /i.json with
 * whatever status and config the test last set, and /e.json with an empty JSON object. Each test
 * starts from the state that start() resets and runs the tasks one at a time through run(). The
 * server records requests in arrival order, so request indices count every post made so far in the
 * test.
 */
package it.dorlatro.sdk.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jp.daldabex.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CollectorTaskTest {
	private TestServer server;
	/**
	 * The handler lambdas read status and config, possibly on threads other than the test's, while
	 * the test changes them between runs; volatile makes each new value visible to them.
	 */
	private volatile int status = 200;
	private volatile String config;

	@Before
	public void start() throws Exception {
		server = new TestServer()
				.on("/i.json", ex -> TestServer.send(ex, status, config.getBytes(StandardCharsets.UTF_8)))
				.on("/e.json", ex -> TestServer.send(ex, 200, "{}".getBytes(StandardCharsets.UTF_8)));
		// The property points the tasks at this server's root, so it must be set before any task
		// runs; stop() clears it again.
		System.setProperty(a.SERVER_PROPERTY, server.url("/"));
		// These values are process-wide and would carry over from an earlier test, so each test
		// resets the store, the d fields and b.a() before it runs any task.
		a.STORE.delete();
		d.a_6 = 0;
		d.a_8 = true;
		d.a_9.clear();
		b.a();
	}

	@After
	public void stop() {
		server.close();
		System.clearProperty(a.SERVER_PROPERTY);
	}

	/**
	 * join waits at most ten seconds and then returns even if the thread is still running, so a
	 * hung task shows up as a failed assertion instead of a stuck test.
	 */
	private static void run(CollectorTask task) throws InterruptedException {
		task.start();
		task.join(10_000);
	}

	/**
	 * Splits the body on '&' and splits each pair only at its first '=', then URL-decodes both
	 * sides; "a=1&b=x%3Dy" gives a→1 and b→x=y. If a key repeats, its last value wins.
	 */
	private static Map<String, String> form(byte[] body) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return values;
	}

	@Test
	public void startStoresTheCollectorAndReportsTheIdentifiers() throws Exception {
		config = "{\"status\":1,\"ssl\":0,\"adtruth_js_collector_version\":\"2.1\",\"adtruth_js_collector\":\"js()\","
				+ "\"identifiers\":[\"os\",\"model\",\"unknown\"]}";
		run(new CollectorTask());

		// Request 0 is the /i.json call, sent while nothing is stored yet.
		assertEquals("0.0", form(server.requests.get(0).body).get("adtruth_js_collector_version"));
		assertEquals("2.1", a.a("collector_js_version"));
		assertEquals("js()", a.a("collector_js"));
		assertTrue(a.b());
		assertFalse(d.a_8);
		// The last request is the /e.json report. It carries the start flag, the identifiers it
		// could fill, and the queued start_event.
		Map<String, String> report = form(server.last().body);
		assertEquals("/e.json", server.last().path);
		assertEquals("1", report.get("start"));
		assertEquals("android", report.get("os"));
		assertFalse(report.containsKey("unknown"));
		assertEquals("start_event", new JSONArray(report.get("events")).getJSONObject(0).getString("name"));

		// The next start asks with the stored version.
		run(new CollectorTask());
		// Request 2 is the second task's /i.json call, because requests 0 and 1 were the first
		// task's config call and report.
		assertEquals("2.1", form(server.requests.get(2).body).get("adtruth_js_collector_version"));
	}

	@Test
	public void eventsAreSentOnlyWhileActive() throws Exception {
		run(new CollectorTask(7));
		// With d.a_6 left at 0, as start() sets it, the run posts nothing.
		assertEquals(0, server.requests.size());

		d.a_6 = 1;
		run(new CollectorTask(7));
		run(new CollectorTask(0));
		run(new CollectorTask("level_up"));
		run(new CollectorTask(new j().a("score", "10")));
		// Four runs give three requests, because the code 0 task posts nothing; indices 0 to 2
		// then belong to the code 7, name and report tasks.
		assertEquals(3, server.requests.size());
		assertEquals(7, new JSONArray(form(server.requests.get(0).body).get("events")).getJSONObject(0).getInt("code"));
		assertEquals("level_up", new JSONArray(form(server.requests.get(1).body).get("events")).getJSONObject(0).getString("name"));
		assertEquals("10", new JSONArray(form(server.requests.get(2).body).get("events")).getJSONObject(0)
				.getJSONObject("report").getString("score"));
		assertEquals("0", form(server.last().body).get("start"));
	}

	@Test
	public void rejectedOrBadStartsLeaveTheSdkInactive() throws Exception {
		d.a_6 = 1;
		status = 403;
		config = "{}";
		run(new CollectorTask());
		assertEquals(0, d.a_6);

		d.a_6 = 1;
		status = 200;
		config = "not json";
		run(new CollectorTask());
		assertEquals(0, d.a_6);

		// Another status, or no server, leaves the status as it was.
		d.a_6 = 1;
		status = 503;
		run(new CollectorTask());
		assertEquals(1, d.a_6);
		// With the server closed, the next task cannot connect.
		server.close();
		run(new CollectorTask());
		assertEquals(1, d.a_6);

		// An inactive app status drops the queued events and sends nothing.
		server = new TestServer().on("/i.json", ex -> TestServer.send(ex, 200, "{\"status\":2}".getBytes(StandardCharsets.UTF_8)))
				.on("/e.json", ex -> TestServer.send(ex, 200, new byte[0]));
		System.setProperty(a.SERVER_PROPERTY, server.url("/"));
		run(new CollectorTask());
		assertEquals(2, d.a_6);
		assertEquals(1, server.requests.size());
		d.a_6 = 1;
		run(new CollectorTask("after"));
		// The later event-only run posts a report that holds just its own event.
		assertEquals(1, new JSONArray(form(server.last().body).get("events")).length());
	}
}
