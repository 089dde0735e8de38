package com.galsaza.action.vtuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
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
 * vTuner: a directory page is fetched (VTunerHttpRequestAction.fetchUrlList, as the vTuner
 * screens browse a folder) from a local stand-in and read by VTunerXmlParse into folders and
 * stations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VTunerHttpRequestActionTest {

	private LocalAnswerServer server;

	@Before
	public void start() throws Exception {
		server = new LocalAnswerServer("127.0.0.71", 49701);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String item(String type, String fields) {
		return "<Item><ItemType>" + type + "</ItemType>" + fields + "</Item>";
	}

	@Test
	public void folderPageListsItsFoldersAndStations() throws Exception {
		server.answer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListOfItems><ItemCount>2</ItemCount>"
				+ item("Dir", "<Title>Jazz</Title><UrlDir>http://127.0.0.71:49701/jazz?x=1</UrlDir><O>3</O>")
				+ item("Station", "<StationId>4711</StationId><StationName>Smooth FM</StationName>"
						+ "<StationUrl>http://127.0.0.71:49701/play/4711</StationUrl><StationFormat>Jazz</StationFormat>"
						+ "<Relia>5</Relia><Bookmark>http://127.0.0.71:49701/fav/4711</Bookmark>")
				+ "</ListOfItems>");
		final AtomicReference<List<VTunerBaseItem>> got = new AtomicReference<List<VTunerBaseItem>>();
		VTunerHttpRequestAction.fetchUrlList("http://127.0.0.71:49701/setupapp/asp/browsexml/navXML.asp?gofile=jazz", new IVTunerCallback() {
			@Override
			public void onLoaded(List<VTunerBaseItem> list) {
				got.set(list);
			}

			@Override
			public void onError(Throwable thr) {
				throw new AssertionError(thr);
			}
		});
		assertTrue(LocalAnswerServer.await(() -> got.get() != null));
		assertEquals("GET /setupapp/asp/browsexml/navXML.asp?gofile=jazz", server.requests.get(0));
		List<VTunerBaseItem> list = got.get();
		assertEquals(2, list.size());
		VTunerDirItem dir = (VTunerDirItem) list.get(0);
		assertEquals("Jazz", dir.name);
		assertEquals("http://127.0.0.71:49701/jazz?x=1", dir.url);
		assertEquals(3, dir.order);
		VTunerStationItem station = (VTunerStationItem) list.get(1);
		assertEquals(4711L, station.stationId);
		assertEquals("Smooth FM", station.stationName);
		assertEquals("http://127.0.0.71:49701/play/4711", station.stationUrl);
		assertEquals(5, station.relia);
		assertEquals("http://127.0.0.71:49701/fav/4711", station.bookmark);
	}

	/** The parser's rules: items of an unknown type are left out; an empty station id is 0. */
	@Test
	public void unknownItemsAreLeftOut() {
		List<VTunerBaseItem> list = VTunerXmlParse.parseItems("<ListOfItems>"
				+ item("Display", "<Display>No stations</Display>")
				+ item("Station", "<StationId></StationId><StationName>No id</StationName>")
				+ "</ListOfItems>");
		assertEquals(1, list.size());
		assertEquals("No id", ((VTunerStationItem) list.get(0)).stationName);
		assertEquals(0L, ((VTunerStationItem) list.get(0)).stationId);
	}
}
