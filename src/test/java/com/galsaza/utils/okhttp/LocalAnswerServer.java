package com.galsaza.utils.okhttp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a small HTTP server on a local address that answers every request with the body the
 * test wrote, standing in for an online service; it keeps the request lines it got. await() runs
 * the main looper, where OkHttpUtils delivers its answers, until a condition holds.
 */
public class LocalAnswerServer {

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;
	private volatile String body;

	public LocalAnswerServer(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
				byte[] b = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
			}
		});
		server.start();
	}

	/** The body of the next answers. */
	public LocalAnswerServer answer(String body) {
		this.body = body;
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds or 10 s pass; whether it holds. */
	public static boolean await(Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return c.holds();
	}
}
