package org.lanvalia.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs phone-music, phone-music-folders and search, from the app's start: My Music's Phone row
 * lists the phone's songs (media store) by song and by folder, the search finds them by a typed
 * key, and a tapped song plays on the speaker stand-in, which fetches its bytes from the app's
 * media server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicTest {

	private static final String SPEAKER = "H4 Den";
	/**
	 * Must match the host and port passed to start below, since playing and currentUri reach the
	 * speaker through it.
	 */
	private static final String AT = "127.0.24.2:49642";

	private MusicContentPagersActivity main;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(SPEAKER, "127.0.24.2", 49642);
	}

	/**
	 * Reads the shown fragment anew on each call, so after a tap the next call sees whatever page
	 * replaced the old one.
	 */
	private View page() {
		return StandInSession.shown(main).getView();
	}

	@Before
	public void songsOnThePhone() throws Exception {
		// Registered under MediaStore's authority so both the app's queries and filed() resolve to
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Two songs in Music and one in Download/Tunes give the folder tab the counts 2 and 1 that
		// the folder test expects.
		MediaStoreProvider.song("Music", "Alpha Song", "audio/mpeg", "alpha-song-bytes");
		MediaStoreProvider.song("Music", "Beta Song", "audio/flac", "beta-song-bytes");
		MediaStoreProvider.song("Download/Tunes", "Gamma Song", "audio/mpeg", "gamma-song-bytes");
		// Not yet in the media store: the app's own scan at its start files what is audio.
		onThePhone("Recordings/Voice Memo.m4a");
		// The video is written too so the scan test can check that only audio is filed.
		onThePhone("DCIM/Camera/Holiday.mp4");
		// Opened after the files exist, so the scan the app runs at its start can see them.
		main = StandInSession.openMain(SPEAKER);
	}

	private static void onThePhone(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Each file holds its own path's bytes, so none is empty and no two are alike.
			out.write(path.getBytes("UTF-8"));
		}
	}

	private static boolean filed(String title) {
		// Matches the exact title; callers poll until at least one row exists.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.Audio.Media.TITLE + "=?", new String[]{title}, null)) {
			return c.getCount() > 0;
		}
	}

	private void openPhone() throws Exception {
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("mymusic_My_Music"));
		StandInSession.tapText(page(), SkinResourcesUtils.resolveString("content_Phone"));
		StandInSession.until("the phone page lists the songs", () -> StandInSession.texts(page()).contains("Gamma Song"));
	}

	@Test
	public void aTappedPhoneSongPlaysFromTheMediaServer() throws Exception {
		openPhone();
		StandInSession.tapRow(page(), "Beta Song");
		StandInSession.playing(AT, "Beta Song");
		// The expected text is status and content type, then the body, so it checks that the media
		// server sent Beta's flac type and its exact bytes.
		assertEquals("200 audio/flac\nbeta-song-bytes", StandInSession.get(currentUri(), null));
	}

	@Test
	public void theStartScanFilesARecordingButNotAVideo() throws Exception {
		StandInSession.until("the scan at the start files the recording", () -> filed("Voice Memo.m4a"));
		openPhone();
		StandInSession.until("the phone page lists the recording", () -> StandInSession.texts(page()).contains("Voice Memo.m4a"));
		assertFalse(StandInSession.texts(page()).contains("Holiday.mp4"));
	}

	@Test
	public void aFolderShowsItsNameAndSongCountAndPlaysItsSongs() throws Exception {
		openPhone();
		// radio_four is the Folder tab, as the wait message below names it.
		page().findViewById(R.id.radio_four).performClick();
		// A count of 2 takes the plural string and a count of 1 the singular one, so both are
		// resolved separately.
		StandInSession.until("the Folder tab shows Music with 2 songs and Tunes with 1", () -> StandInSession.texts(page()).containsAll(java.util.Arrays.asList(
				"Music", "2" + SkinResourcesUtils.resolveString("mymusic__Songs"), "Tunes", "1" + SkinResourcesUtils.resolveString("mymusic__Song"))));
		StandInSession.tapRow(page(), "Tunes");
		StandInSession.until("the folder lists its song", () -> StandInSession.texts(page()).contains("Gamma Song"));
		// Alpha is in Music, not Tunes, so its absence shows the list is limited to the tapped
		// folder.
		assertFalse(StandInSession.texts(page()).contains("Alpha Song"));
		StandInSession.tapRow(page(), "Gamma Song");
		StandInSession.playing(AT, "Gamma Song");
	}

	@Test
	public void aSearchedSongPlays() throws Exception {
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("search_Search"));
		page().findViewById(R.id.vsearch_box).performClick();
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) box.findViewById(R.id.vsearch_inputer)).setText("gam");
		box.findViewById(R.id.vsearch).performClick();
		StandInSession.until("the search lists Gamma", () -> StandInSession.texts(page()).contains("Gamma Song"));
		assertFalse(StandInSession.texts(page()).contains("Beta Song"));
		StandInSession.tapRow(page(), "Gamma Song");
		StandInSession.playing(AT, "Gamma Song");
	}

	@Test
	public void aSecondAlbumSearchFindsItsAlbum() throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.ALBUM, "Red Album");
		// With no selection the update reaches every song, giving all three Red Album before Alpha
		// alone is moved to Blue Album.
		RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, null, null);
		v.put(MediaStore.Audio.Media.ALBUM, "Blue Album");
		RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, "title=?", new String[]{"Alpha Song"});
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("search_Search"));
		search("blue");
		// No title contains "blue", so the default song results show the no-result text.
		StandInSession.until("no song is named blue", () -> StandInSession.texts(page()).contains(SkinResourcesUtils.resolveString("search_No_search_result")));
		// radio_three switches the results to albums.
		page().findViewById(R.id.radio_three).performClick();
		StandInSession.until("the album tab lists Blue Album", () -> StandInSession.texts(page()).contains("Blue Album"));
		// This second search runs from the album tab, so Red Album appearing means the tab choice
		// carried over.
		search("red");
		StandInSession.until("the second album search lists Red Album", () -> StandInSession.texts(page()).contains("Red Album"));
	}

	private void search(String key) {
		page().findViewById(R.id.vsearch_box).performClick();
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) box.findViewById(R.id.vsearch_inputer)).setText(key);
		box.findViewById(R.id.vsearch).performClick();
	}

	/** The address the speaker was told to play (AVTransport GetMediaInfo's CurrentURI). */
	private static String currentUri() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + AT + "/upnp/control/rendertransport").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#GetMediaInfo\"");
		try (OutputStream o = c.getOutputStream()) {
			o.write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:GetMediaInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"
					+ "<InstanceID>0</InstanceID></u:GetMediaInfo></s:Body></s:Envelope>").getBytes("UTF-8"));
		}
		// The \A delimiter makes Scanner return the whole response as one token.
		String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// (?s) lets .* span lines, and the lazy group stops at the first closing tag; &amp; is
		// unescaped, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
		return body.replaceAll("(?s).*<CurrentURI>(.*?)</CurrentURI>.*", "$1").replace("&amp;", "&");
	}
}
