package com.galsaza.action.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.w3c.dom.Document;

/**
 * Tidal: a favourite-tracks answer as the Tidal API writes it is read by TiDalRequestAction, and
 * the tracks reach the speaker as the PlayQueue XML that MusicPushHelper builds for "Tidal".
 */
@RunWith(RobolectricTestRunner.class)
public class TiDalRequestActionTest {

	@BeforeClass
	public static void ownSpeakerAddress() {
		// no shared speaker stand-in on this machine's address: nothing answers here
		System.setProperty("start.speaker", "127.0.0.61:49650");
	}

	private static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	@Test
	public void favouriteTracksBecomeAPlayQueueForTheSpeaker() throws Exception {
		DeviceItem device = new DeviceItem();
		device.uuid = device.deviceProperty.uuid = "uuid:t6-tidal";
		device.deviceInfoExt.setUuid(device.uuid);
		WAApplication.instance.currentDevice = device;
		TiDalGetUserInfoItem user = new TiDalGetUserInfoItem();
		user.userName = "anna";
		TiDalSharedPrefer.getInstance().saveUserInfo(device.uuid, user);

		JSONObject answer = new JSONObject("{\"items\":["
				+ "{\"created\":\"2016-01-01\",\"item\":{\"id\":101,\"title\":\"Rock & Roll\",\"duration\":200,"
				+ "\"artist\":{\"id\":7,\"name\":\"Band\"},\"album\":{\"id\":55,\"title\":\"First\",\"cover\":\"ab-cd\"}}},"
				+ "{\"created\":\"2016-01-02\",\"item\":{\"id\":102,\"title\":\"Second\",\"duration\":180}}]}");
		List<TiDalTracksBaseItem> tracks = TiDalRequestAction.parseFavoriteTracks("320x320", answer.getJSONArray("items"));
		assertEquals(2, tracks.size());
		assertEquals("Band", tracks.get(0).artist);
		assertEquals(55, tracks.get(0).albumId);

		List<AlbumInfo> queue = new ArrayList<AlbumInfo>();
		for (TiDalTracksBaseItem t : tracks) {
			queue.add(TiDalTracksBaseItem.toAlbumInfo(t));
		}
		SourceItemBase source = new SourceItemBase();
		source.name = "My Tracks";
		source.source = "Tidal";
		source.searchUrl = "https://api.tidalhifi.com/v1/users/1/favorites/tracks?a=1&b=2";
		String xml = PlayQueueXmlCreator.b(source, queue);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("My Tracks", text(doc, "ListName"));
		assertEquals("Tidal", text(doc, "SourceName"));
		assertEquals("https://api.tidalhifi.com/v1/users/1/favorites/tracks?a=1&b=2", text(doc, "SearchUrl"));
		assertEquals("2", text(doc, "TrackNumber"));
		assertEquals("anna", text(doc, "Login_username"));
		assertEquals("wiimu_search://101", text(doc, "URL"));
		assertEquals("101", text(doc, "Id"));
		assertEquals("Tidal", text(doc, "Source"));
		assertEquals("102", doc.getElementsByTagName("Id").item(1).getTextContent());
	}

	/** The parser's rules: an entry whose id is no number drops the whole list; an empty array gives null. */
	@Test
	public void malformedOrEmptyAnswersGiveNoList() throws Exception {
		assertNull(TiDalRequestAction.parseFavoriteTracks("320x320",
				new JSONArray("[{\"item\":{\"id\":1,\"title\":\"ok\"}},{\"item\":{\"id\":\"x1\",\"title\":\"bad\"}}]")));
		assertNull(TiDalRequestAction.parseFavoriteTracks("320x320", new JSONArray("[]")));
	}
}
