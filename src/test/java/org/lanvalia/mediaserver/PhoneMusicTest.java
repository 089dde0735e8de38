package org.lanvalia.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * Job: phone music (scan, browse, push to a speaker). The app's own media rescan (the
 * ACTION_RESEARCH_AUDIO_IMAGES broadcast: AudioScanner, AudioUpdater, then MediaServer restart)
 * puts the phone's song files into the media store, the phone-music screens' page request lists
 * them through MusicPageController, MediaServer serves them (whole and by range), and the
 * phone-music screen's push (MusicPushHelper.pushPlayQueue) makes the speaker stand-in play them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicTest {

	private static final String HOST = "127.0.0.31";
	private static final String SPEAKER = "T3 Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, HOST, 49501);
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	@Test
	public void phoneSongsAreScannedListedServedAndPlayedOnTheSpeaker() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		write(new File(music, "Alpha.mp3"), "alpha-song-bytes");
		write(new File(music, "Beta.flac"), "beta-song-bytes");
		write(new File(music, "notes.txt"), "not a song");
		// A record of a song file that was deleted since the last scan.
		ContentValues gone = new ContentValues();
		gone.put(MediaStore.Audio.Media.TITLE, "Gone.mp3");
		gone.put(MediaStore.Audio.Media.DATA, new File(music, "Gone.mp3").getAbsolutePath());
		WAApplication.instance.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone);
		MediaServer.a = 49530;

		WAApplication.instance.sendBroadcast(new Intent(WAApplication.ACTION_RESEARCH_AUDIO_IMAGES));
		List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
		String alpha = "";
		for (int i = 0; i < 100 && !alpha.startsWith("200"); i++) {
			StandInSession.idle(100);
			songs = new ArrayList<AlbumInfo>(MusicPageController.getMusicPage(new MusicSplitPageItem(true, 50, 1, 2)));
			if (songs.size() == 2 && !songs.get(0).playUri.isEmpty()) {
				try {
					alpha = StandInSession.get(songs.get(0).playUri.replace("##", HOST), null);
				} catch (java.io.IOException e) {
					// the server restarts once the scan is done
				}
			}
		}
		List<String> titles = new ArrayList<String>();
		for (AlbumInfo s : songs) {
			titles.add(s.title);
		}
		assertEquals(Arrays.asList("Alpha.mp3", "Beta.flac"), titles);
		assertEquals("200 audio/mp3\nalpha-song-bytes", alpha);
		assertEquals("206 audio/mp3\nsong", StandInSession.get(songs.get(0).playUri.replace("##", HOST), "bytes=6-9"));

		// The phone-music screen's push (FragLocalPhoneMusicMain.playAlbumList), from the second song.
		StandInSession.select(SPEAKER);
		SourceItemBase source = new SourceItemBase();
		source.name = IPlayQueueType.remoteLocalName;
		source.source = IPlayQueueType.remoteLocalName;
		source.searchUrl = "";
		source.loaded = false;
		MusicPushHelper.pushPlayQueue(source, songs, 1);

		String status = "";
		String betaHex = speakerHex("Beta.flac");
		for (int i = 0; i < 100 && !(status.contains(betaHex) && status.contains("\"plicount\":\"2\"")); i++) {
			StandInSession.idle(100);
			status = StandInSession.get("http://" + HOST + ":49501/httpapi.asp?command=getPlayerStatus", null);
		}
		assertTrue(status, status.contains("\"status\":\"play\"") && status.contains(betaHex) && status.contains("\"plicount\":\"2\""));

		// The speaker's queue, as the app reads it, names the phone's server; the song comes from there.
		final AtomicReference<SourceCurrentQueueItem> queue = new AtomicReference<SourceCurrentQueueItem>();
		final CountDownLatch got = new CountDownLatch(1);
		WAApplication.instance.getDlnaServiceProvider().browseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
			@Override
			public void onSuccess(SourceCurrentQueueItem item) {
				queue.set(item);
				got.countDown();
			}

			@Override
			public void onFailure(Throwable e) {
				got.countDown();
			}
		});
		for (int i = 0; i < 100 && got.getCount() > 0; i++) {
			StandInSession.idle(100);
		}
		assertTrue(got.await(0, TimeUnit.SECONDS));
		assertEquals(2, queue.get().tracks.size());
		assertEquals("200 audio/flac\nbeta-song-bytes", StandInSession.get(queue.get().tracks.get(0).playUri, null));
	}

	private static String speakerHex(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes("UTF-8")) {
			b.append(String.format("%02X", c));
		}
		return b.toString();
	}
}
