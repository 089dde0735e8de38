package com.galsaza.action.ximalaya_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.utils.okhttp.LocalAnswerServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ximalaya: an album's tracks are fetched (XmlyNewHttpRequestAction.fetchAlbumTracks, as the
 * album screen loads a page; its address is the one the screen hands the speaker as the queue's
 * search URL) from a local stand-in set by ximalaya.base, and read into the page counts and the
 * tracks with their titles, announcers and stream addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlyNewHttpRequestActionTest {

	private LocalAnswerServer server;

	@Before
	public void start() throws Exception {
		System.setProperty("ximalaya.base", "http://127.0.0.73:49703");
		server = new LocalAnswerServer("127.0.0.73", 49703);
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("ximalaya.base");
	}

	@Test
	public void albumPageListsItsTracks() throws Exception {
		server.answer("{\"album_id\":77,\"category_id\":3,\"total_page\":4,\"total_count\":160,\"current_page\":2,\"tracks\":["
				+ "{\"id\":901,\"kind\":\"track\",\"track_title\":\"第一集\",\"duration\":1800,\"play_count\":12,"
				+ "\"announcer\":{\"id\":5,\"nickname\":\"小明\"},\"play_url_64\":\"http://127.0.0.73:49703/901.mp3\",\"order_num\":1},"
				+ "{\"id\":902,\"track_title\":\"第二集\"}]}");
		final AtomicReference<XmlyNewAlbumListItem> page = new AtomicReference<XmlyNewAlbumListItem>();
		final AtomicReference<List<XmlyNewBaseItem>> tracks = new AtomicReference<List<XmlyNewBaseItem>>();
		XmlyNewHttpRequestAction.fetchAlbumTracks(77, "asc", 2, 50, new IXmlyNewAlbumListDetailCallback() {
			@Override
			public void onAlbumListDetailLoaded(XmlyNewAlbumListItem album, List<XmlyNewBaseItem> items) {
				page.set(album);
				tracks.set(items);
			}

			@Override
			public void onError(Throwable error) {
				throw new AssertionError(error);
			}
		});
		assertTrue(LocalAnswerServer.await(() -> tracks.get() != null));
		String request = server.requests.get(0);
		assertTrue(request, request.startsWith("GET /albums/browse?"));
		assertTrue(request, request.contains("&album_id=77&page=2&count=50&sort=asc&sig="));
		assertEquals(3, page.get().categoryId);
		assertEquals(4, page.get().totalPage);
		assertEquals(160, page.get().totalCount);
		assertEquals(2, page.get().currentPage);
		assertEquals(2, tracks.get().size());
		XmlyNewAlbumListDetailItem first = (XmlyNewAlbumListDetailItem) tracks.get().get(0);
		assertEquals(901, first.id);
		assertEquals("第一集", first.title);
		assertEquals(1800, first.duration);
		assertEquals("小明", first.announcerNickname);
		assertEquals("http://127.0.0.73:49703/901.mp3", first.playUrl64);
		assertEquals("第二集", ((XmlyNewAlbumListDetailItem) tracks.get().get(1)).title);
	}

	/** An answer without tracks is an error to the screen, not an empty page. */
	@Test
	public void answerWithoutTracksIsAnError() throws Exception {
		server.answer("{\"errno\":206,\"error_desc\":\"album not found\"}");
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		XmlyNewHttpRequestAction.fetchAlbumTracks(78, "asc", 1, 50, new IXmlyNewAlbumListDetailCallback() {
			@Override
			public void onAlbumListDetailLoaded(XmlyNewAlbumListItem album, List<XmlyNewBaseItem> items) {
				throw new AssertionError("no tracks expected");
			}

			@Override
			public void onError(Throwable e) {
				error.set(e);
			}
		});
		assertTrue(LocalAnswerServer.await(() -> error.get() != null));
	}
}
