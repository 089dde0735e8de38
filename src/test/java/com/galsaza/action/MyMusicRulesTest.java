package com.galsaza.action;

import static org.junit.Assert.assertEquals;

import com.galsaza.app.StandInSession;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.MusicUpdateHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * Job: my music, its rules in the app's database actions: a replayed song moves to the top of the
 * recent list without a second row, only phone songs give media-store ids, and playlist names
 * list newest first (a renamed one counts as new), the short list keeping the two newest; a
 * phone song that the speaker reports playing is recorded by the address in its metadata, the
 * one that the play view takes as the track's (getPlayUri).
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicRulesTest {

	@BeforeClass
	public static void startSpeaker() throws Exception {
		// Multicast search is off here; nothing in these tests waits for a speaker to re-announce
		// itself.
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start("H4 Attic", "127.0.24.4", 49644);
	}

	private static List<String> titles(Collection<AlbumInfo> songs) {
		List<String> t = new ArrayList<String>();
		for (AlbumInfo s : songs) {
			t.add(s.title);
		}
		return t;
	}

	@Test
	public void recentMovesAReplayedSongUpAndPlaylistNamesListNewestFirst() throws Exception {
		LastPlayedAction recent = new LastPlayedAction();
		// Song 7 is saved twice: the replay must move it above Song 8 and not add a second row, so
		// the count below is 3 (7, 8, Radio).
		String[] ids = {"7", "8", "7"};
		for (String id : ids) {
			AlbumInfo s = new AlbumInfo();
			s.title = "Song " + id;
			s.playUri = "http://##:8096/audio-item-" + id;
			s.sourceType = IPlayQueueType.remoteLocalName;
			MusicUpdateHelper.saveLastPlayed(s);
			// Each save is made a few milliseconds after the last, so the newest-first order is
			// decided by the order of the saves.
			Thread.sleep(5);
		}
		AlbumInfo radio = new AlbumInfo();
		radio.title = "Radio";
		radio.playUri = "http://radio.example/stream";
		radio.sourceType = "TuneIn";
		recent.saveLastPlayed(radio);
		assertEquals(3, recent.countLastPlayed());
		assertEquals("[Radio, Song 7, Song 8]", titles(recent.getRecentPlayed()).toString());
		// Only the phone songs (remoteLocalName) give media-store ids, newest first; the TuneIn
		// radio row gives none.
		assertEquals("[7, 8]", recent.getDefaultRecentAudioItemIds().toString());

		MusicFolderAction playlists = new MusicFolderAction();
		playlists.insertFolder("One");
		playlists.insertFolder("Two");
		playlists.insertFolder("Three");
		// The renamed playlist counts as new, so "First" lists ahead of "Three"; the short list
		// keeps only these two newest.
		playlists.renameFolder("One", "First");
		assertEquals("[First, Three, Two]", playlists.getFolderNames().toString());
		assertEquals("[First, Three]", playlists.getRecentFolderNames().toString());
	}

	@Test
	public void aReportedPhoneSongIsRecordedByItsAddress() throws Exception {
		DeviceInfoExt speaker = new DeviceInfoExt();
		speaker.setSourceName(IPlayQueueType.remoteLocalName);
		speaker.updateAlbumInfo("<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
				+ " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><item id=\"0\"><dc:title>Delta</dc:title>"
				+ "<upnp:albumArtURI>http://127.0.24.9:8099/album-art-3</upnp:albumArtURI>"
				+ "<res duration=\"0:03:00.000\">http://127.0.24.9:8099/audio-item-9</res></item></DIDL-Lite>");
		assertEquals("http://127.0.24.9:8099/audio-item-9", speaker.getPlayUri());
		AlbumInfo played = new LastPlayedAction().getRecentPlayed().get(0);
		assertEquals("Delta", played.title);
		// Only the tail from the last slash ("/audio-item-9") is compared; the part before it is
		// not pinned.
		assertEquals("/audio-item-9", played.playUri.substring(played.playUri.lastIndexOf('/')));
	}
}
