package com.galsaza.view.pagesmsccontent.radionet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.utils.okhttp.LocalAnswerServer;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * radio.net: the main screen's top-stations request (RadioNetGetData.getTop100) goes to a local
 * stand-in set by radionet.base.url, and each station of the answer comes back with its name,
 * logo and stream address (the address PlayRadiode hands the speaker).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadioNetGetDataTest {

	private LocalAnswerServer server;

	@Before
	public void start() throws Exception {
		System.setProperty("radionet.base.url", "http://127.0.0.75:49705");
		server = new LocalAnswerServer("127.0.0.75", 49705);
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("radionet.base.url");
	}

	@Test
	public void topStationsComeWithTheirStreams() throws Exception {
		server.answer("{\"totalCount\":120,\"playables\":["
				+ "{\"id\":\"ndr2\",\"name\":\"NDR 2\",\"type\":\"STATION\",\"logo300x300\":\"http://127.0.0.75:49705/ndr2.png\","
				+ "\"city\":\"Hamburg\",\"genres\":[\"Pop\",\"Rock\"],\"streams\":[{\"url\":\"http://127.0.0.75:49705/ndr2.mp3\"}]},"
				+ "{\"id\":\"fip\",\"name\":\"FIP\",\"streamUrl\":\"http://127.0.0.75:49705/fip.aac\"}]}");
		final AtomicReference<List<RadioItem>> got = new AtomicReference<List<RadioItem>>();
		final int[] total = {-1};
		new RadioNetGetData().getTop100(new RadioNetGetData.ResponseLister() {
			@Override
			public void onListResult(String query, int count, List<RadioItem> items) {
				total[0] = count;
				got.set(items);
			}

			@Override
			public void onError(Throwable error) {
				throw new AssertionError(error);
			}
		}, 3);
		assertTrue(LocalAnswerServer.await(() -> got.get() != null));
		String request = server.requests.get(0);
		assertTrue(request, request.startsWith("GET /info/partner_v3/stations/top?apikey="));
		assertTrue(request, request.endsWith("&count=3"));
		assertEquals(120, total[0]);
		assertEquals(2, got.get().size());
		RadioItem ndr2 = got.get().get(0);
		assertEquals("ndr2", ndr2.id);
		assertEquals("NDR 2", ndr2.name);
		assertEquals("station", ndr2.type);
		assertEquals("http://127.0.0.75:49705/ndr2.png", ndr2.imageUrl);
		assertEquals("http://127.0.0.75:49705/ndr2.mp3", ndr2.playUrl);
		assertEquals("Hamburg", ndr2.city);
		assertEquals("http://127.0.0.75:49705/fip.aac", got.get().get(1).playUrl);
	}
}
