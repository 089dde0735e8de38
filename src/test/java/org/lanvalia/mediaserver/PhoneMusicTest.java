package org.lanvalia.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.galsaza.R;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: phone music. The app's start has its media server running; the phone's songs are in the
 * media store; My Music's "Phone" row opens the phone-music screen, which lists them, and a tapped
 * song plays on the speaker stand-in, which is told the media server's URL for it: the song's
 * bytes come from that URL.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicTest {

	private static final String HOST = "127.0.0.31";
	private static final String SPEAKER = "T3 Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, HOST, 49501);
	}

	/** A song file on the phone, filed in the media store as the system's media scanner does. */
	private static void song(String name, String bytes, String mime) throws Exception {
		File f = new File(new File(Environment.getExternalStorageDirectory(), "Music"), name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes.getBytes("UTF-8"));
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, name);
		v.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Audio.Media.MIME_TYPE, mime);
		v.put(MediaStore.Audio.Media.DURATION, 200000);
		WAApplication.instance.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	private static String get(String url) {
		try {
			return StandInSession.get(url, null);
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void aSongTappedOnThePhoneMusicScreenIsFetchedByTheSpeakerFromTheMediaServer() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		MusicContentPagersActivity main = MainScreen.open();
		MainScreen.await("the app's start has the media server running", () -> get("http://127.0.0.1:" + MediaServer.a + "/audio-item-0").startsWith("404"));
		song("Alpha.mp3", "alpha-song-bytes", "audio/mpeg");
		song("Beta.flac", "beta-song-bytes", "audio/flac");
		MainScreen.row(main, SPEAKER).findViewById(R.id.vsong_album).performClick();

		FragTabUtils.addFragment(main, R.id.vfrag, new FragTabMyMusicBar(), true);
		MainScreen.idle(200);
		ListView bar = (ListView) shown(main).getView().findViewById(R.id.vlist);
		for (int i = 0; i < bar.getAdapter().getCount(); i++) {
			View row = bar.getAdapter().getView(i, null, bar);
			if (MainScreen.text(row.findViewById(R.id.vtitle)).equals(SkinResourcesUtils.resolveString("content_Phone"))) {
				row.performClick();
			}
		}
		MainScreen.idle(200);
		assertTrue("the phone-music page opens", shown(main) instanceof FragNormalLocalPhoneMusicMain);
		final ListView songs = (ListView) shown(main).getView().findViewById(R.id.content_view);
		MainScreen.await("the screen lists the phone's songs", () -> titles(songs).equals(Arrays.asList("Alpha.mp3", "Beta.flac")));
		songs.getAdapter().getView(1, null, songs).performClick();

		MainScreen.await("the speaker plays Beta from the phone", () -> get("http://" + HOST + ":49501/httpapi.asp?command=getPlayerStatus")
				.contains("\"plicount\":\"2\"") && WAApplication.instance.currentDevice.deviceInfoExt.getCoverUrl().contains("/audio-item-"));
		String url = WAApplication.instance.currentDevice.deviceInfoExt.getCoverUrl();
		assertEquals("200 audio/flac\nbeta-song-bytes", get(url));
		assertEquals("a byte range, as a speaker seeks", "206 audio/flac\nsong", StandInSession.get(url, "bytes=5-8"));
	}

	private static Fragment shown(MusicContentPagersActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(MainScreen.text(list.getAdapter().getView(i, null, list).findViewById(R.id.vtitle)));
		}
		return out;
	}
}
