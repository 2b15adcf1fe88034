/*
 * Records each request to a registered path, then hands the exchange to a test's Handler, which
 * answers with send. url gives the address to point code at, and last gives the newest record.
 * Requests are served on a cached thread pool while tests read the list, hence a copy-on-write
 * list. close stops the server at once.
 */
package jp.daldabex;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * An HTTP server on 127.0.0.1 that records each request. The JVM's own HttpURLConnection refuses
 * PATCH, so http URLs are opened through Android's HTTP stack, as on a device; https URLs, of a
 * server made with a TLS context, through the JVM's.
 */
public final class TestServer implements AutoCloseable {
	public static final class Request {
		public final String method;
		public final String path;
		public final Headers headers;
		public final byte[] body;

		Request(HttpExchange exchange, byte[] body) {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			headers = exchange.getRequestHeaders();
			this.body = body;
		}
	}

	public interface Handler {
		void handle(HttpExchange exchange) throws IOException;
	}

	/**
	 * URL.setURLStreamHandlerFactory may be called only once per JVM; this flag, checked under the
	 * class lock, installs the factory with the first server and skips it for the rest.
	 */
	private static boolean androidHttp = false;

	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final HttpServer server;

	public TestServer() throws IOException {
		this(null);
	}

	public TestServer(SSLContext tls) throws IOException {
		synchronized (TestServer.class) {
			if (!androidHttp) {
				URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
				androidHttp = true;
			}
		}
		if (tls == null) {
			// Port 0 lets the system pick a free port; url reads back the one bound.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} else {
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			server = https;
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public TestServer on(String path, Handler handler) {
		server.createContext(path, exchange -> {
			// The body is read and recorded before the handler runs, so a handler that throws
			// still leaves its request recorded, and the finally closes the exchange.
			requests.add(new Request(exchange, exchange.getRequestBody().readAllBytes()));
			try {
				handler.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		return this;
	}

	/** Answers with the status and body, its length told. */
	public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		// A length of -1 tells HttpExchange there is no body, while 0 would mean chunked, so an
		// empty body maps to -1.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	public String url(String path) {
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public Request last() {
		// Throws IndexOutOfBoundsException when nothing has been received.
		return requests.get(requests.size() - 1);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
