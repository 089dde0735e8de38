package com.galsaza.action.newiheartradio.newiheartradio_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galsaza.model.newiheartradio.model.LiveRadio;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * iHeartRadio: a live-radio answer read by IHeartRadioParser.parseLiveRadioList into the stations
 * the live radio screen lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioParserTest {

	/** A LIVE station shows the catalog image of its id in place of its logo; others keep their logo. */
	@Test
	public void liveStationsAreListedWithTheirImages() throws Exception {
		List<LiveRadio> list = IHeartRadioParser.parseLiveRadioList(new JSONArray("["
				+ "{\"id\":\"1469\",\"name\":\"Z100\",\"responseType\":\"LIVE\",\"description\":\"New York's Hit Music Station\",\"logo\":\"http://127.0.0.76/z100.png\"},"
				+ "{\"id\":\"abc\",\"name\":\"Mix\",\"responseType\":\"CUSTOM\",\"logo\":\"http://127.0.0.76/mix.png\"},"
				+ "{\"name\":\"Bare\"}]"));
		assertEquals(3, list.size());
		assertEquals("1469", list.get(0).id);
		assertEquals("Z100", list.get(0).name);
		assertEquals("New York's Hit Music Station", list.get(0).description);
		assertEquals("https://iscale.iheart.com/catalog/live/1469/?ops=fit(360,360)", list.get(0).imageUrl);
		assertEquals("http://127.0.0.76/mix.png", list.get(1).imageUrl);
		assertEquals("", list.get(2).id);
		assertEquals("", list.get(2).imageUrl);
		assertNull(IHeartRadioParser.parseLiveRadioList(new JSONArray()));
	}
}
