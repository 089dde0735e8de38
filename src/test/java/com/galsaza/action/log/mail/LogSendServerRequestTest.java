package com.galsaza.action.log.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.action.log.FeedbackSharePref;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: feedback and logs. The app under Robolectric sends a user's feedback to a log server that
 * the test runs on this machine (galsaza.log.server.url points at it): what the user wrote reaches
 * the server, whose answer is the confirmation id. A feedback kept for later (FeedbackSharePref)
 * is sent by the app's own poll on a later tick and then forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class LogSendServerRequestTest {

	private static final String HOST = "127.0.0.43";
	private static final int PORT = 49560;

	private HttpServer server;
	/** Each request the server got: "PATH BODY". */
	private final List<String> received = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void noSpeaker() {
		// No speaker is needed: the app's start searches an address where none answers.
		System.setProperty("start.speaker", HOST + ":" + (PORT + 1));
	}

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.add(exchange.getRequestURI().getPath() + " " + body);
			byte[] answer = ("CONF-" + received.size()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.setProperty(LogSendServerRequest.SERVER_URL_PROPERTY, "http://" + HOST + ":" + PORT + "/api");
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty(LogSendServerRequest.SERVER_URL_PROPERTY);
	}

	@Test
	public void feedbackReachesTheServerAndItsAnswerIsTheConfirmation() throws Exception {
		LogInfoItem item = new LogInfoItem();
		item.subject = "No sound";
		item.email = "user@example.com";
		item.description = "The kitchen speaker is silent";
		AtomicReference<Object> answer = new AtomicReference<Object>();
		LogSendServerRequest.sendLogs(item, callback(answer));
		await(answer);
		assertEquals("CONF-1", ((OkHttpResponseItem) answer.get()).body);
		assertEquals(1, received.size());
		String request = received.get(0);
		assertTrue(request, request.startsWith("/api/feedback {"));
		assertTrue(request, request.contains("\"subject\":\"No sound\"") && request.contains("\"email\":\"user@example.com\""));
	}

	/** A feedback kept for later is uploaded by the app's poll (every 3 s, after two ticks) and then cleared. */
	@Test
	public void keptFeedbackIsSentOnALaterTickAndCleared() throws Exception {
		LogInfoItem item = new LogInfoItem();
		item.subject = "Sent later";
		FeedbackSharePref.getInstance().saveFeedback(item);
		assertTrue(FeedbackSharePref.getInstance().hasFeedback());
		long end = System.currentTimeMillis() + 20000;
		while ((received.isEmpty() || FeedbackSharePref.getInstance().hasFeedback()) && System.currentTimeMillis() < end) {
			idle();
		}
		assertEquals(1, received.size());
		assertTrue(received.get(0), received.get(0).startsWith("/api/logs {") && received.get(0).contains("\"subject\":\"Sent later\""));
		assertFalse("cleared once sent", FeedbackSharePref.getInstance().hasFeedback());
	}

	/** A crash notice goes to the crash path; without a server set the caller gets an IOException. */
	@Test
	public void crashReportsGoApartAndNoServerIsAnError() throws Exception {
		LogInfoItem crash = new LogInfoItem();
		crash.isCrashLog = true;
		AtomicReference<Object> answer = new AtomicReference<Object>();
		LogSendServerRequest.uploadLogs(crash, callback(answer));
		await(answer);
		assertTrue(received.get(0), received.get(0).startsWith("/api/crash "));

		System.clearProperty(LogSendServerRequest.SERVER_URL_PROPERTY);
		try {
			LogSendServerRequest.sendLogs(new LogInfoItem(), callback(new AtomicReference<Object>()));
			fail("no server set");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(LogSendServerRequest.SERVER_URL_PROPERTY));
		}
	}

	private static IOkHttpRequestCallback callback(final AtomicReference<Object> answer) {
		return new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object response) {
				answer.set(response);
			}

			@Override
			public void onError2(Exception e) {
				answer.set(e);
			}
		};
	}

	private static void await(AtomicReference<Object> answer) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (answer.get() == null && System.currentTimeMillis() < end) {
			idle();
		}
		assertNotNull("an answer within 15 s", answer.get());
		if (answer.get() instanceof Throwable) {
			throw new AssertionError("the log server answers", (Throwable) answer.get());
		}
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
