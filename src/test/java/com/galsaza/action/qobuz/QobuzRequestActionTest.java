package com.galsaza.action.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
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
 * Qobuz: QobuzRequestAction fetches the signed-in user's favourites from the Qobuz API (a local
 * server here, through the qobuz.base setting) and reads the answer; a Qobuz list reaches the
 * speaker as the PlayQueue XML that MusicPushHelper builds for "Qobuz".
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzRequestActionTest {

	private static final String HOST = "127.0.0.62";
	private static final int PORT = 49660;
	private HttpServer server;
	private final AtomicReference<String> query = new AtomicReference<String>();
	private volatile String body;

	@BeforeClass
	public static void settings() {
		System.setProperty("start.speaker", HOST + ":" + (PORT + 1));
		System.setProperty("qobuz.base", "http://" + HOST + ":" + PORT);
	}

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		server.createContext("/api.json/0.2/favorite/getUserFavorites", (HttpExchange ex) -> {
			query.set(ex.getRequestURI().getQuery());
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		server.start();
		DeviceItem device = new DeviceItem();
		device.uuid = device.deviceProperty.uuid = "uuid:t6-qobuz";
		device.deviceInfoExt.setUuid(device.uuid);
		WAApplication.instance.currentDevice = device;
		QobuzGetUserInfoItem user = new QobuzGetUserInfoItem();
		user.userName = "bob";
		user.authToken = "tok-1";
		QobuzSharedPreference.getInstance().saveUserInfo(user);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Calls getUserFavorites and waits for its first answer on the main looper: the items, or the error code. */
	private static Object favorites(String type) throws Exception {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		QobuzRequestAction.getUserFavorites(type, new QobuzRequestAction.IRequestCallBack() {
			@Override
			public void onSuccess(List<QobuzBaseItem> items) {
				result.compareAndSet(null, items);
			}

			@Override
			public void onError(Throwable ex, int errID) {
				result.compareAndSet(null, errID);
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return result.get();
	}

	@Test
	public void favouriteTracksComeFromTheServerWithTheUsersToken() throws Exception {
		body = "{\"tracks\":{\"offset\":0,\"items\":[{\"id\":\"555\",\"title\":\"Nocturne\",\"duration\":300},"
				+ "{\"id\":\"556\",\"title\":\"Etude\",\"duration\":120}]}}";
		Object got = favorites("tracks");
		assertTrue("items, not an error: " + got, got instanceof List);
		List<?> items = (List<?>) got;
		assertEquals(2, items.size());
		assertEquals("555", ((SearchTracksItem) items.get(0)).id);
		assertEquals("Nocturne", ((SearchTracksItem) items.get(0)).title);
		assertTrue(query.get(), query.get().contains("type=tracks"));
		assertTrue(query.get(), query.get().contains("user_auth_token=tok-1"));

		SourceItemBase source = new SourceItemBase();
		source.name = "Favorites";
		source.source = "Qobuz";
		source.quality = "2";
		source.searchUrl = "http://www.qobuz.com/api.json/0.2/album/get?album_id=9&user_auth_token=tok-1";
		String xml = PlayQueueXmlCreator.c(source);
		assertTrue(xml, xml.contains("<SourceName>Qobuz</SourceName>"));
		assertTrue(xml, xml.contains("<SearchUrl>http://www.qobuz.com/api.json/0.2/album/get?album_id=9&amp;user_auth_token=tok-1</SearchUrl>"));
		assertTrue(xml, xml.contains("<Quality>2</Quality>"));
		assertTrue(xml, xml.contains("<Login_username>bob</Login_username>"));
	}

	/** Error paths: an answer that is no JSON gives error 500; a server that can't be reached gives -1017. */
	@Test
	public void badAnswersAndNoServerAreErrors() throws Exception {
		body = "<html>busy</html>";
		assertEquals(500, favorites("albums"));
		server.stop(0);
		assertEquals(-1017, favorites("artists"));
	}
}
