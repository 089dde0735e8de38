package com.galsaza.action.qingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.model.qingting.QingTingMainBaseItem;
import com.galsaza.model.qingting.QingTingStationMainItem;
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
 * Qingting FM: the main screen's category request (QingTingRequestAction.requestMainDetails with
 * the session's token) goes to a local stand-in set by qingting.base, and its answer becomes one
 * flat list: each category, then its sub entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QingTingRequestActionTest {

	private LocalAnswerServer server;

	@Before
	public void start() throws Exception {
		System.setProperty("qingting.base", "http://127.0.0.74:49704");
		server = new LocalAnswerServer("127.0.0.74", 49704);
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("qingting.base");
	}

	@Test
	public void categoriesComeFlatWithTheirSubEntries() throws Exception {
		server.answer("{\"errorno\":0,\"data\":["
				+ "{\"id\":10,\"name\":\"地区\",\"values\":[{\"id\":101,\"name\":\"北京\",\"sequence\":7},{\"id\":102,\"name\":\"上海\"}]},"
				+ "{\"id\":20,\"name\":\"音乐\"}]}");
		final AtomicReference<List<QingTingMainBaseItem>> got = new AtomicReference<List<QingTingMainBaseItem>>();
		QingTingRequestAction.requestMainDetails("tok123", new QingTingRequestAction.IOnQingTingRequestMainDetailsListener() {
			@Override
			public void onMainItems(List<QingTingMainBaseItem> items) {
				got.set(items);
			}

			@Override
			public void onError(Throwable e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(LocalAnswerServer.await(() -> got.get() != null));
		assertEquals("POST /v6/media/categories/5/?access_token=tok123", server.requests.get(0));
		List<QingTingMainBaseItem> items = got.get();
		assertEquals(4, items.size());
		QingTingStationMainItem region = (QingTingStationMainItem) items.get(0);
		assertEquals(10, region.mainId);
		assertEquals("地区", region.mainTitle);
		assertTrue(region.isLive);
		QingTingStationMainItem beijing = (QingTingStationMainItem) items.get(1);
		assertEquals("北京", beijing.mainTitle);
		assertEquals(7, beijing.stationId);
		assertFalse(beijing.isLive);
		assertEquals(0, ((QingTingStationMainItem) items.get(2)).stationId);
		assertEquals("音乐", items.get(3).mainTitle);
		assertTrue(((QingTingStationMainItem) items.get(3)).isLive);
	}
}
