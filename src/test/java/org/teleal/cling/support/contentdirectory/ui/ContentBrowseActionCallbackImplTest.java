package org.teleal.cling.support.contentdirectory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.container.Container;

/**
 * Job: browsing a media server's folder (My Music's DLNA servers). The folder's children come
 * back as its subfolders first, then its items in track order.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentBrowseActionCallbackImplTest {

	/**
	 * A null track leaves out originalTrackNumber, as for the photo.
	 */
	private static String item(String id, String title, String clazz, String track) {
		return "<item id=\"" + id + "\" parentID=\"1\"><dc:title>" + title + "</dc:title><upnp:class>" + clazz
				+ "</upnp:class>" + (track == null ? "" : "<upnp:originalTrackNumber>" + track + "</upnp:originalTrackNumber>")
				+ "</item>";
	}

	/** A folder holding songs and a cover photo lists the subfolder, the songs and the photo. */
	@Test
	public void aFolderWithAPhotoStillListsItsSongs() throws Exception {
		// The items come out of track order, with the photo between them: track 2, the photo, then
		// track 1.
		String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
				+ "<container id=\"2\" parentID=\"1\"><dc:title>Bonus</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>"
				+ item("3", "Second Song", "object.item.audioItem.musicTrack", "2")
				+ item("4", "cover", "object.item.imageItem.photo", null)
				+ item("5", "First Song", "object.item.audioItem.musicTrack", "1") + "</DIDL-Lite>";
		Container folder = new Container();
		folder.setId("1");
		final List<String> titles = new ArrayList<String>();
		// received is called directly with the parsed DIDL, so no UPnP action is run.
		new ContentBrowseActionCallbackImpl(null, folder) {
			@Override
			public void onItemsLoaded(ArrayList<ContentItem> items) {
				for (ContentItem c : items) {
					// Each entry is either a container or an item, and the title is taken from
					// whichever it is.
					titles.add(c.isContainer() ? c.asContainer().getTitle() : c.asItem().getTitle());
				}
			}
		}.received(null, new DIDLParser().parse(didl));
		// Four entries: the folder, the two songs and the photo, which must not be dropped.
		assertEquals(titles.toString(), 4, titles.size());
		// Subfolders come before items.
		assertEquals("Bonus", titles.get(0));
		// containsAll checks that nothing is missing, but not the order of the songs and the
		// photo.
		assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("First Song", "Second Song", "cover")));
	}
}
