/*
 * Exercises HTTPConnectFragment against a local TestServer whose handlers serve fixed text, any
 * status code, gzipped and falsely gzipped bodies, a 10000-byte file with and without a declared
 * length, and a body that stalls halfway. Synchronous calls, the _Async variants and
 * DownloadService downloads are each checked against the requests the server recorded and the
 * lines Engine received. The static Authoriz token, the fragment's slot table and its static SSL
 * context are shared state that the tests set directly and then inspect. Asynchronous downloads
 * run only when startedDownloadService() hands over the service the fragment started.
 */
package jp.daldabex.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jp.daldabex.ActivityGroupActivity;
import jp.daldabex.Engine;
import jp.daldabex.Game;
import jp.daldabex.MainFragment;
import jp.daldabex.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * Static, so the /file handlers and the assertions share one array; start() sets every byte to
	 * 7.
	 */
	private static final byte[] FILE = new byte[10000];
	/**
	 * These latches hold the /slow handler after its first 4096 bytes until the test has raised a
	 * download error.
	 */
	private final CountDownLatch firstChunkSent = new CountDownLatch(1);
	private final CountDownLatch rest = new CountDownLatch(1);
	private TestServer server;
	private ActivityGroupActivity activity;
	private HTTPConnectFragment http;

	@Before
	public void start() throws Exception {
		Arrays.fill(FILE, (byte) 7);
		// "/status/" is 8 characters long, so substring(8) turns "/status/404" into status 404
		// with an empty body.
		server = new TestServer()
				.on("/text", ex -> TestServer.send(ex, 200, "hello".getBytes(StandardCharsets.US_ASCII)))
				.on("/status/", ex -> TestServer.send(ex, Integer.parseInt(ex.getRequestURI().getPath().substring(8)), new byte[0]))
				.on("/gzip", ex -> {
					// 14 ASCII bytes are gzipped, so a client that unzips them reports 14 as the
					// body length.
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
						out.write("a gzipped body".getBytes(StandardCharsets.US_ASCII));
					}
					ex.getResponseHeaders().add("Content-Encoding", "gzip");
					TestServer.send(ex, 200, zipped.toByteArray());
				})
				.on("/badgzip", ex -> {
					// The response claims gzip but sends plain text, so unzipping it must fail.
					ex.getResponseHeaders().add("Content-Encoding", "gzip");
					TestServer.send(ex, 200, "not gzipped".getBytes(StandardCharsets.US_ASCII));
				})
				.on("/file/data.bin", ex -> TestServer.send(ex, 200, FILE))
				.on("/file/chunked.bin", ex -> {
					// A length of 0 sends the body with no declared length, which the null-path
					// download relies on for its -1 progress.
					ex.sendResponseHeaders(200, 0);
					ex.getResponseBody().write(FILE);
				})
				.on("/slow", ex -> {
					// Declares the full 10000-byte length, flushes 4096 bytes, signals the test,
					// and waits up to 10 s before sending the remaining 5904.
					ex.sendResponseHeaders(200, FILE.length);
					ex.getResponseBody().write(FILE, 0, 4096);
					ex.getResponseBody().flush();
					firstChunkSent.countDown();
					try {
						rest.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// If interrupted, the handler returns with the body left short.
						return;
					}
					ex.getResponseBody().write(FILE, 4096, FILE.length - 4096);
				});
		activity = Game.start();
		// The fragment's static instance, which exists once the game activity has started.
		http = HTTPConnectFragment.m_Instance;
		Engine.mark();
	}

	@After
	public void stop() {
		// Each test builds its own server in start(), so it is closed after every test.
		server.close();
	}

	private static String closedPortUrl() throws Exception {
		// Binds a free ephemeral port and closes it again, so the URL names a local port with no
		// listener and the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	@Test
	public void synchronousRequestsAnswerTheEngine() throws Exception {
		// Header pairs are split on "&", and each name is split from its value on "#".
		http.GetRequest(server.url("/text"), 1, "A#1&B&C#3#x");
		// The line gives error type 0, an empty message, then request id 1 and status 200.
		assertEquals("GetRequestEnd 0  1 200 5 5", Engine.await("GetRequestEnd"));
		// A pair without "#" is skipped; what follows a second "#" is dropped.
		assertEquals("1", server.last().headers.getFirst("A"));
		assertNull(server.last().headers.getFirst("B"));
		assertEquals("3", server.last().headers.getFirst("C"));

		// The POST body is sent byte for byte; the raw bytes below include 0xFF and 0, so no text
		// encoding may be applied to them.
		http.PostRequest(server.url("/text"), "a=1&b=2".getBytes(StandardCharsets.US_ASCII), 2, "");
		assertEquals("a=1&b=2", new String(server.last().body, StandardCharsets.US_ASCII));
		byte[] raw = {(byte) 0xFF, 0, (byte) 0xFE};
		http.PostRequest(server.url("/text"), raw, 3, "");
		assertArrayEquals(raw, server.last().body);
		assertEquals("POST", server.last().method);

		// On the synchronous path every failure reports error type 1, and a failure without an
		// HTTP status, such as this refused connection or the bad gzip, reports 400.
		http.GetRequest(closedPortUrl(), 4, "");
		// An error status fails with its code; a body that does not unzip fails too.
		http.GetRequest(server.url("/status/500"), 5, "");
		http.PostRequest(server.url("/status/401"), raw, 6, "");
		http.GetRequest(server.url("/badgzip"), 7, "");
		assertEquals(Arrays.asList("GetRequestEnd 0  1 200 5 5", "GetRequestEnd 0  2 200 5 5",
				"GetRequestEnd 0  3 200 5 5", "GetRequestEnd 1  4 400 4 0", "GetRequestEnd 1  5 500 4 0",
				"GetRequestEnd 1  6 401 4 0", "GetRequestEnd 1  7 400 4 0"), Engine.lines());
	}

	@Test
	public void asynchronousRequestsOfEachMethodAnswerTheEngine() throws Exception {
		byte[] body = "x=1".getBytes(StandardCharsets.US_ASCII);
		// Each _Async call returns before its answer arrives, so waiting for that id's line before
		// the next call keeps server.requests in call order.
		http.GetRequest_Async(server.url("/text"), 1, "");
		Engine.await("GetRequestEnd 0  1 ");
		http.PostRequest_Async(server.url("/text"), body, 2, "");
		Engine.await("GetRequestEnd 0  2 ");
		http.PutRequest_Async(server.url("/text"), body, 3, "");
		Engine.await("GetRequestEnd 0  3 ");
		http.PatchRequest_Async(server.url("/text"), body, 4, "");
		Engine.await("GetRequestEnd 0  4 ");
		http.DeleteRequest_Async(server.url("/text"), 5, "");
		Engine.await("GetRequestEnd 0  5 ");
		// A gzip answer arrives unzipped.
		http.GetRequest_Async(server.url("/gzip"), 6, "Accept-Encoding#gzip");
		// The 14 of the unzipped text, not the compressed size, shows that the body was inflated.
		assertEquals("GetRequestEnd 0  6 200 14 14", Engine.await("GetRequestEnd 0  6 "));

		for (int i = 0; i < 5; i++) {
			assertEquals(Arrays.asList("GET", "POST", "PUT", "PATCH", "DELETE").get(i), server.requests.get(i).method);
			// Only POST, PUT and PATCH (indexes 1 to 3) carry the body; GET and DELETE send none.
			assertEquals(i >= 1 && i <= 3 ? "x=1" : "", new String(server.requests.get(i).body, StandardCharsets.US_ASCII));
		}
		assertEquals("GetRequestEnd 0  5 200 5 5", Engine.lines().get(4));
	}

	@Test
	public void statusCodesMapToTheEnginesErrorTypes() throws Exception {
		http.GetRequest_Async(server.url("/status/204"), 1, "");
		// Asynchronous results map to distinct error types: 204 succeeds as type 0, 404 is type 4
		// with its reason phrase, 500 is type 2, a refused connection is type 3 with status 0, and
		// a body that does not unzip is type 1 with the real status 200.
		assertEquals("GetRequestEnd 0  1 204 4 0", Engine.await("GetRequestEnd 0  1 "));
		http.GetRequest_Async(server.url("/status/404"), 2, "");
		assertEquals("GetRequestEnd 4 404 Not Found 2 404 4 0", Engine.await("GetRequestEnd 4 "));
		http.GetRequest_Async(server.url("/status/500"), 3, "");
		assertTrue(Engine.await("GetRequestEnd 2 ").endsWith(" 3 500 4 0"));
		http.GetRequest_Async(closedPortUrl(), 4, "");
		assertTrue(Engine.await("GetRequestEnd 3 ").endsWith(" 4 0 4 0"));
		http.GetRequest_Async(server.url("/badgzip"), 5, "");
		assertTrue(Engine.await("GetRequestEnd 1 ").endsWith(" 5 200 4 0"));
	}

	@Test
	public void authorizationGoesWithTheNextRequestOnlyAndTheLastFreeSlotRuns() throws Exception {
		// Authoriz is static and consumed by the next request: the first request carries it
		// alongside its own headers, and afterwards it is null.
		HTTPConnectFragment.Authoriz = "token";
		http.GetRequest_Async(server.url("/text"), 1, "A#1");
		Engine.await("GetRequestEnd 0  1 ");
		http.GetRequest_Async(server.url("/text"), 2, "A#1");
		Engine.await("GetRequestEnd 0  2 ");
		assertEquals("token", server.requests.get(0).headers.getFirst("Authorization"));
		assertEquals("1", server.requests.get(0).headers.getFirst("A"));
		assertNull(server.requests.get(1).headers.getFirst("Authorization"));
		assertNull(HTTPConnectFragment.Authoriz);

		// The slot table is reachable from the test, so slots are marked by hand to steer which
		// one is chosen.
		HTTPConnectFragment.RequestHandleData[] slots = http.m_HandleList;
		slots[1].use = true;
		slots[3].use = true;
		// With slots 0 and 2 free, the request takes 2, the highest free index, and leaves 0
		// untouched.
		http.GetRequest_Async(server.url("/text"), 3, "");
		assertTrue(slots[2].use);
		assertFalse(slots[0].use);
		Engine.await("GetRequestEnd 0  3 ");
		// A finished request frees its slot again.
		assertFalse(slots[2].use);

		// With every slot in use the request fails at once, and the token set for it goes too.
		slots[0].use = true;
		slots[2].use = true;
		HTTPConnectFragment.Authoriz = "token";
		http.GetRequest_Async(server.url("/text"), 4, "");
		// Error type 2 with status 0, and no request is sent: the server still holds only the
		// three earlier ones.
		assertEquals("GetRequestEnd 2  4 0 4 0", Engine.await("GetRequestEnd 2 "));
		assertNull(HTTPConnectFragment.Authoriz);
		assertEquals(3, server.requests.size());
	}

	@Test
	public void synchronousDownloadWritesTheFile() throws Exception {
		// FileDownload blocks until the file is written, so the file can be read right afterwards.
		File out = new File(MainFragment.LocalDocuments_Path, "data.bin");
		http.FileDownload(server.url("/file/data.bin"), out.getPath(), 7, "");
		assertArrayEquals(FILE, Files.readAllBytes(out.toPath()));
		http.FileDownload(server.url("/status/404"), out.getPath() + ".2", 8, "");
		// A success reports 100 percent with 10000 of 10000 bytes and then completes with the
		// size; the 404 reports a progress line of 0 bytes and then error 400.
		assertEquals(Arrays.asList("FileReciveProgress 100 10000 10000 7 10000", "FileReciveComplete 7 10000",
				"FileReciveProgress 100 0 0 8 0", "FileReciveError 8 400"), Engine.lines());
	}

	/** The DownloadService that the fragment started, created as the system does. */
	private Runnable startedDownloadService() {
		// Robolectric records startService without running it, so the service is built here, and
		// its protected onHandleIntent is called by reflection whenever the returned Runnable
		// runs, on whichever thread the test chooses.
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		DownloadService service = Robolectric.buildIntentService(DownloadService.class, intent).create().get();
		return () -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
	}

	@Test
	public void asynchronousDownloadReportsItsProgress() throws Exception {
		File out = new File(MainFragment.LocalDocuments_Path, "async.bin");
		// The token set before an async download also goes with the service's request, as checked
		// below.
		HTTPConnectFragment.Authoriz = "token";
		http.FileDownload_Async(server.url("/file/data.bin"), out.getPath(), 9, "");
		startedDownloadService().run();
		assertEquals("FileReciveComplete 9 10000", Engine.await("FileReciveComplete 9"));
		assertArrayEquals(FILE, Files.readAllBytes(out.toPath()));
		assertEquals("token", server.last().headers.getFirst("Authorization"));
		List<String> lines = Engine.lines();
		// The 100-percent progress line is second to last, just before the single completion.
		assertTrue(lines.get(lines.size() - 2).startsWith("FileReciveProgress 100 10000 10000 9 "));
		assertEquals(1, lines.stream().filter(l -> l.startsWith("FileReciveComplete")).count());

		// Without a path the file goes to the download folder, under the URL's name; with no
		// length the progress is -1 until the end.
		Engine.mark();
		http.FileDownload_Async(server.url("/file/chunked.bin?v=1"), null, 10, "");
		startedDownloadService().run();
		assertEquals("FileReciveComplete 10 10000", Engine.await("FileReciveComplete 10"));
		assertEquals(1, Engine.lines().stream().filter(l -> l.startsWith("FileReciveComplete")).count());
		// The final progress line ends in 0 here, where the declared-length download in the
		// synchronous test ended in 10000.
		assertTrue(Engine.lines().contains("FileReciveProgress 100 10000 10000 10 0"));
		// The "?v=1" query is left out of the file name.
		assertEquals(FILE.length, new File(MainFragment.LocalData_Path + "/tmp/chunked.bin").length());
		assertTrue(Engine.lines().get(0).startsWith("FileReciveProgress -1 "));

		Engine.mark();
		http.FileDownload_Async(server.url("/status/404"), out.getPath(), 11, "");
		startedDownloadService().run();
		// A 404 in the service gives only error 3, with no progress line, where the synchronous
		// path gave a progress line and 400.
		assertEquals(Arrays.asList("FileReciveError 11 3"), Engine.lines());
	}

	@Test
	public void downloadErrorStopsTheDownload() throws Exception {
		File out = new File(MainFragment.LocalDocuments_Path, "slow.bin");
		http.FileDownload_Async(server.url("/slow"), out.getPath(), 12, "");
		// The download runs on its own thread because the /slow body stalls until rest is
		// released.
		Thread download = new Thread(startedDownloadService());
		download.start();
		assertTrue(firstChunkSent.await(10, TimeUnit.SECONDS));
		// The error is raised while the body is mid-transfer, before the server is allowed to
		// finish.
		http.OnDownloadError();
		rest.countDown();
		// The join is bounded, so a hung download cannot block the test for more than 10 s.
		download.join(10_000);
		assertEquals("FileReciveError 12 2", Engine.await("FileReciveError"));
		// Error 2 and a file shorter than 10000 bytes show that the download stopped instead of
		// finishing.
		assertTrue(out.length() < FILE.length);
	}

	@Test
	public void sslContextTrustsTheAssetCertificate() throws Exception {
		// The local TLS server's key and the asset certificate, made once as test data.
		KeyStore key = KeyStore.getInstance("PKCS12");
		key.load(activity.getAssets().open("server.p12"), "test".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(key, "test".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		try (TestServer https = new TestServer(tls).on("/file/data.bin", ex -> TestServer.send(ex, 200, FILE))) {
			File out = new File(MainFragment.LocalDocuments_Path, "tls.bin");
			// LoadSSL builds the fragment's SSL context from the named asset certificate, and the
			// download then uses that context to reach the HTTPS server.
			http.LoadSSL("server.crt");
			http.FileDownload_Async(https.url("/file/data.bin"), out.getPath(), 13, "");
			startedDownloadService().run();
			assertEquals("FileReciveComplete 13 10000", Engine.await("FileReciveComplete 13"));
			assertArrayEquals(FILE, Files.readAllBytes(out.toPath()));
		}
		// A load with "none.crt" leaves the static context null rather than keeping the one built
		// from server.crt.
		http.LoadSSL("none.crt");
		assertNull(HTTPConnectFragment.m_MySSLContext);
	}

	@Test
	public void hashesBase64AndUrls() {
		// Digests come back as lowercase hex: 64 digits for SHA-256 of a string, 32 for MD5 of
		// bytes.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", http.CreateHash_SHA256("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", http.CreateHash_Md5("abc".getBytes(StandardCharsets.US_ASCII)));
		assertArrayEquals("abc".getBytes(StandardCharsets.US_ASCII), http.Base64Decode("YWJj"));
		// An empty input decodes to null, not to an empty array.
		assertNull(http.Base64Decode(""));
		assertNull(http.Base64Decode("YQ=="));

		// The URL opens through an ACTION_VIEW intent that carries it as data.
		http.OpenUrl("https://example.com/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());
	}

	@Test
	public void encodeAndDecodeRoundTripUnderTheKey() {
		// The fragment holds the key, so Encode and Decode use whichever key was set last.
		http.SetEncodeKey("0123456789abcdef");
		String sealed = http.Encode("secret text");
		assertNotEquals("secret text", sealed);
		assertEquals("secret text", http.Decode(sealed));
		http.SetEncodeKey("fedcba9876543210");
		// Under a different key, the original text does not come back.
		assertNotEquals("secret text", http.Decode(sealed));
	}
}
