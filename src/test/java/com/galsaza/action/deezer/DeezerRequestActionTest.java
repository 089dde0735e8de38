package com.galsaza.action.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Deezer: DeezerRequestAction.getEntry asks the browse API (a local server here; the address is
 * the entry's own url) with the signed-in user's Basic credential, reads the entry and keeps it for
 * the next call; a Deezer list reaches the speaker as the PlayQueue XML built for "Deezer".
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerRequestActionTest {

	private static final String HOST = "127.0.0.63";
	private static final int PORT = 49670;
	private static final String BASE = "http://" + HOST + ":" + PORT;
	private HttpServer server;
	private final AtomicReference<String> authorization = new AtomicReference<String>();

	@BeforeClass
	public static void ownSpeakerAddress() {
		System.setProperty("start.speaker", HOST + ":" + (PORT + 1));
	}

	private void answer(String path, final String json) {
		server.createContext(path, (HttpExchange ex) -> {
			authorization.set(ex.getRequestHeaders().getFirst("Authorization"));
			byte[] b = json.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
	}

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		answer("/tracks", "{\"key\":[\"tracks\",\"top\"],\"title\":\"Top tracks\",\"content\":{\"entries\":["
				+ "{\"title\":\"Song One\",\"kind\":\"track\",\"duration\":215},{\"title\":\"Song Two\",\"kind\":\"track\"}],"
				+ "\"pagination\":{\"next\":null}}}");
		answer("/expired", "{\"title\":\"\",\"bio\":\"Session expired\"}");
		answer("/broken", "not json");
		server.start();
		DeviceItem device = new DeviceItem();
		device.uuid = device.deviceProperty.uuid = "uuid:t6-deezer";
		device.deviceInfoExt.setUuid(device.uuid);
		WAApplication.instance.currentDevice = device;
		DeezerUserInfoItem user = new DeezerUserInfoItem();
		user.userName = "carla";
		user.accessToken = "acc-9";
		user.deezerSecret = "s3";
		DeezerSharedPreference.getInstance().saveUserInfo(user, "uuid:t6-deezer");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Calls getEntry; returns what it returns at once and puts the listener's answer (entry or error) in result. */
	private static DeezerEntry get(String url, final AtomicReference<Object> result) throws Exception {
		DeezerEntry cached = DeezerRequestAction.getEntry(url, new DeezerRequestAction.DeezerListener1<DeezerEntry>() {
			@Override
			public void onSuccess(DeezerEntry data) {
				result.set(data);
			}

			@Override
			public void onError(Throwable error) {
				result.set(error);
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return cached;
	}

	@Test
	public void entryComesWithTheUsersCredentialAndIsKeptForTheNextCall() throws Exception {
		AtomicReference<Object> result = new AtomicReference<Object>();
		assertNull(get(BASE + "/tracks", result));
		assertTrue("an entry: " + result.get(), result.get() instanceof DeezerEntry);
		DeezerEntry entry = (DeezerEntry) result.get();
		assertEquals("Top tracks", entry.title);
		assertEquals(2, entry.content.entries.size());
		assertEquals("Song One", entry.content.entries.get(0).title);
		String credential = new String(Base64.decode(authorization.get().substring("Basic ".length()), 0));
		assertTrue(credential, credential.startsWith("acc-9:"));

		DeezerEntry cached = get(BASE + "/tracks", new AtomicReference<Object>());
		assertNotNull("the second call answers at once from the cache", cached);
		assertEquals("Top tracks", cached.title);

		SourceItemBase source = new SourceItemBase();
		source.name = "Top tracks";
		source.source = "Deezer";
		source.searchUrl = BASE + "/tracks?a=1&b=2";
		source.version = 2;
		source.count = 5;
		String xml = PlayQueueXmlCreator.b(source);
		assertTrue(xml, xml.contains("<SourceName>Deezer</SourceName>"));
		assertTrue(xml, xml.contains("<SearchUrl>" + BASE + "/tracks?a=1&amp;b=2</SearchUrl>"));
		assertTrue(xml, xml.contains("<Login_username>carla</Login_username>"));
		assertTrue(xml, xml.contains("<CurrentPage>2</CurrentPage><TotalPages>5</TotalPages>"));
	}

	/** Error paths: a bio in the answer is the service's error message; an answer that is no JSON, and an empty url, are errors. */
	@Test
	public void serviceMessagesAndBadAnswersAreErrors() throws Exception {
		AtomicReference<Object> result = new AtomicReference<Object>();
		get(BASE + "/expired", result);
		assertEquals("Session expired", ((Throwable) result.get()).getMessage());
		result = new AtomicReference<Object>();
		get(BASE + "/broken", result);
		assertTrue(String.valueOf(result.get()), result.get() instanceof Throwable);
		result = new AtomicReference<Object>();
		assertNull(get("", result));
		assertEquals("url is Empty.", ((Throwable) result.get()).getMessage());
	}
}
