package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galsaza.R;
import com.galsaza.app.MainScreen;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Job: now playing and transport control (play, pause, next, previous, seek, volume, mute, loop
 * mode). The app runs under Robolectric and finds a speaker stand-in of its own; the test drives
 * the speaker through the DlnaServiceProvider that the app keeps in DlnaServiceProviderPool, as
 * the play screens do, and checks the speaker's state and the app's own refresh of DeviceInfoExt.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaServiceProviderTransportTest {

	private static final String HOST = "127.0.0.11";
	private static final int PORT = 49400;
	private static final String NAME = "T1 Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", NAME, "--host", HOST, "--port", "" + PORT});
		// The app's start (TestWAApplication) then searches this speaker instead of starting its own.
		System.setProperty("start.speaker", HOST + ":" + PORT);
	}

	/**
	 * From the main screen: the speaker's row is tapped, and the play view's play/pause, next,
	 * previous, time bar and volume bar reach the speaker and show its state; the row's volume
	 * image opens the volume dialog, whose bar at 0 mutes the speaker, and the play view follows.
	 */
	@Test
	public void playViewControlsReachTheSpeakerAndShowItsState() throws Exception {
		MusicContentPagersActivity main = MainScreen.open();
		DeviceItem item = speakerItem();
		pushQueue(DlnaServiceProviderPool.getInstance().getProvider(item.uuid), "T1 Transport", 600000L);
		MainScreen.row(main, NAME).findViewById(R.id.vsong_album).performClick();
		assertEquals(item.uuid, WAApplication.instance.currentDevice.uuid);
		final View play = MainScreen.play(main, R.id.vsong_play);
		MainScreen.await("the play view shows Track 1 playing", () -> MainScreen.text(MainScreen.play(main, R.id.vsong_name)).equals("Track 1")
				&& shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.select_icon_playtrl_cvtplay);

		play.performClick();
		awaitStatus("status", "pause");
		assertEquals(R.drawable.select_icon_playtrl_cvtpaused, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		awaitStatus("status", "play");
		MainScreen.play(main, R.id.vsong_next).performClick();
		awaitStatus("plicurr", "2");
		MainScreen.await("the play view shows Track 2", () -> MainScreen.text(MainScreen.play(main, R.id.vsong_name)).equals("Track 2"));
		MainScreen.play(main, R.id.vsong_prev).performClick();
		awaitStatus("plicurr", "1");
		MainScreen.await("the play view shows Track 1", () -> MainScreen.text(MainScreen.play(main, R.id.vsong_name)).equals("Track 1"));

		final SeekBar time = (SeekBar) MainScreen.play(main, R.id.vseek_time);
		MainScreen.await("the play view shows the track's length", () -> time.isEnabled() && time.getMax() == 600
				&& MainScreen.text(MainScreen.play(main, R.id.vsong_timetotal)).equals("10:00"));
		MainScreen.drag(time, 125);
		await("seek to 125 s", () -> curpos() >= 125000 && curpos() < 135000);
		MainScreen.await("the play view shows the new position", () -> time.getProgress() >= 125 && time.getProgress() < 135);
		MainScreen.drag((SeekBar) MainScreen.play(main, R.id.vseek_vol), 42);
		awaitStatus("vol", "42");

		MainScreen.row(main, NAME).findViewById(R.id.vdevice_select_volimg).performClick();
		ListView volumes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.vlist);
		MainScreen.drag((SeekBar) volumes.getAdapter().getView(0, null, volumes).findViewById(R.id.vdevice_select_volseeker), 0);
		awaitStatus("vol", "0");
		MainScreen.await("the play view's volume bar shows 0", () -> ((SeekBar) MainScreen.play(main, R.id.vseek_vol)).getProgress() == 0);
	}

	/** Seek splits seconds into hours, minutes and seconds: 3725 s is 1:02:05 on the speaker. */
	@Test
	public void seekPastAnHourLandsOnTheSameSecond() throws Exception {
		DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(speakerItem().uuid);
		pushQueue(provider, "T1 Long", 7200000L);
		provider.seekToSeconds(3725);
		await("seek to 3725 s", () -> curpos() >= 3725000 && curpos() < 3735000);
	}

	/** A speaker the app no longer finds: the status query reports an error and the controls do not throw. */
	@Test
	public void aSpeakerThatHasLeftReportsAnErrorInsteadOfSilence() throws Exception {
		speakerItem();
		DeviceItem gone = new DeviceItem();
		gone.uuid = "uuid:00000000-0000-0000-0000-0000000000t1";
		DlnaServiceProvider provider = new DlnaServiceProvider(gone);
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		final CountDownLatch answered = new CountDownLatch(1);
		provider.play();
		provider.setVolume(10);
		provider.fetchPlaybackInfo(new IDlnaQueryListener() {
			@Override
			public void onResult(Map result) {
				answered.countDown();
			}

			@Override
			public void onError(Throwable e) {
				error.set(e);
				answered.countDown();
			}
		});
		assertTrue("the listener hears back", answered.await(10, TimeUnit.SECONDS));
		assertNotNull("an error, not a result", error.get());
	}

	// ---------------------------------------------------------------- helpers

	/** Waits until this run of the app has found the stand-in and made its provider; returns its device item. */
	static DeviceItem speakerItem() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			for (DeviceItem d : WAUpnpDeviceManager.getInstance().getMasterDevices()) {
				if (NAME.equals(d.name) && DlnaServiceProviderPool.getInstance().getProvider(d.uuid) != null
						&& WAApplication.instance.upnpService != null && DlnaPlayerData.getInstance().findDevice(d.uuid) != null) {
					return d;
				}
			}
			idle();
		}
		throw new AssertionError("the app did not find " + NAME);
	}

	/** Makes a three-track queue on the speaker the way the app pushes music, and plays its first track (of its own length). */
	static void pushQueue(DlnaServiceProvider provider, String name, long durationMs) throws Exception {
		SourceItemBase source = new SourceItemBase();
		source.name = name;
		source.source = name;
		source.searchUrl = "";
		List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
		for (int i = 1; i <= 3; i++) {
			AlbumInfo a = new AlbumInfo();
			a.title = "Track " + i;
			a.artist = "Artist";
			a.creator = "Artist";
			a.album = "Album";
			a.playUri = "http://" + HOST + ":" + PORT + "/t" + i + ".mp3";
			a.sourceType = name;
			a.duration = durationMs;
			tracks.add(a);
		}
		String create = PlayQueueXmlCreator.a(source, tracks.subList(0, 2));
		String append = PlayQueueXmlCreator.a(source, tracks.subList(2, 3));
		provider.createQueueAndPlay(create, append, name, 1);
		await("queue " + name + " plays", () -> {
			JSONObject s = status();
			return s.optString("status").equals("play") && s.optString("plicount").equals("3") && s.optString("plicurr").equals("1")
					&& s.optString("totlen").equals("" + durationMs);
		});
	}

	static void awaitStatus(final String key, final String value) throws Exception {
		await(key + " = " + value, () -> status().optString(key).equals(value));
	}

	static long curpos() {
		return Long.parseLong(status().optString("curpos", "-1"));
	}

	/** The stand-in's own player status (httpapi getPlayerStatus). */
	static JSONObject status() {
		try (InputStream in = new URL("http://" + HOST + ":" + PORT + "/httpapi.asp?command=getPlayerStatus").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void await(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + what + " (speaker: " + status() + ")");
			}
			idle();
		}
	}

	static void idle() throws InterruptedException {
		MainScreen.idle(200);
	}
}
