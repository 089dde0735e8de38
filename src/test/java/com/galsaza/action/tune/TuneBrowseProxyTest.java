package com.galsaza.action.tune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.okhttp.LocalAnswerServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * TuneIn: a browse page (OPML) is fetched by TuneBrowseProxy.browse from a local stand-in and read
 * into its outlines; a station's tune link (a playlist of stream addresses) becomes the AlbumInfo
 * that the TuneIn screen pushes to the speaker, playing the first address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TuneBrowseProxyTest {

	private static final String BASE = "http://127.0.0.72:49702";
	private LocalAnswerServer server;

	@Before
	public void start() throws Exception {
		server = new LocalAnswerServer("127.0.0.72", 49702);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Outlines with a type are listed; a bare "text" outline (a notice, no link) is left out. */
	@Test
	public void browsePageListsItsOutlines() throws Exception {
		server.answer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><opml version=\"1\"><head><title>Music</title><status>200</status></head><body>"
				+ "<outline type=\"text\" text=\"No results\"/>"
				+ "<outline type=\"link\" text=\"Jazz\" URL=\"" + BASE + "/Browse.ashx?id=g49\" key=\"genre\"/>"
				+ "<outline type=\"audio\" text=\"Jazz 24\" URL=\"" + BASE + "/Tune.ashx?id=s1\" guide_id=\"s1\" image=\"" + BASE + "/s1.png\"/>"
				+ "</body></opml>");
		final AtomicReference<TuneRadioItem> got = new AtomicReference<TuneRadioItem>();
		TuneBrowseProxy.browse(" " + BASE + "/Browse.ashx?c=music ", new TuneBrowseProxy.ITuneBrowsePageListener() {
			@Override
			public void onRadioItems(String body, TuneRadioItem item) {
				got.set(item);
			}

			@Override
			public void onError(Throwable error) {
				throw new AssertionError(error);
			}
		});
		assertTrue(LocalAnswerServer.await(() -> got.get() != null));
		assertEquals("GET /Browse.ashx?c=music", server.requests.get(0));
		assertEquals(2, got.get().audioList.size());
		TuneRadioItem link = got.get().audioList.get(0);
		assertEquals("link", link.type);
		assertEquals("Jazz", link.text);
		assertEquals(BASE + "/Browse.ashx?id=g49", link.url);
		assertEquals("genre", link.key);
		TuneRadioItem station = got.get().audioList.get(1);
		assertEquals("audio", station.type);
		assertEquals("s1", station.guideId);
		assertEquals(BASE + "/s1.png", station.image);
	}

	@Test
	public void tuneLinkGivesTheFirstStreamToPlay() throws Exception {
		server.answer("http://127.0.0.72:49702/stream/jazz24.mp3\nhttp://127.0.0.72:49702/stream/backup.mp3\n");
		TuneRadioItem station = new TuneRadioItem();
		station.text = "Jazz 24";
		station.url = BASE + "/Tune.ashx?id=s1";
		station.image = BASE + "/s1.png";
		final AtomicReference<AlbumInfo> got = new AtomicReference<AlbumInfo>();
		TuneBrowseProxy.loadAlbumInfo(station, new TuneBrowseProxy.ITuneBrowseMMSListener() {
			@Override
			public void onAlbumInfo(String body, AlbumInfo item) {
				got.set(item);
			}

			@Override
			public void onError(Throwable error) {
				throw new AssertionError(error);
			}
		});
		assertTrue(LocalAnswerServer.await(() -> got.get() != null));
		assertEquals("http://127.0.0.72:49702/stream/jazz24.mp3", got.get().playUri);
		assertEquals("Jazz 24", got.get().title);
		assertEquals(BASE + "/s1.png", got.get().albumArtUri);
	}
}
