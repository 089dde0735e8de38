package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccenter.CurrPlayListActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Job: the current queue (view, play a track, remove). The app runs under Robolectric and finds
 * a speaker stand-in of its own; the queue is pushed through the pooled DlnaServiceProvider and
 * then viewed, played from and trimmed on the current-queue screen (CurrPlayListActivity), opened
 * from the play view.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaServiceProviderQueueTest {

	private static final String HOST = "127.0.0.12";
	private static final int PORT = 49410;
	private static final String NAME = "T1 Attic";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", NAME, "--host", HOST, "--port", "" + PORT});
		System.setProperty("start.speaker", HOST + ":" + PORT);
	}

	/**
	 * From the play view's queue button: the current-queue screen lists the speaker's queue; a
	 * tapped track plays on the speaker, and a row's delete removes that track from the speaker's
	 * queue and from the list.
	 */
	@Test
	public void currentQueueIsListedATrackPlayedAndOneRemoved() throws Exception {
		MusicContentPagersActivity main = MainScreen.open();
		pushQueue(provider(), "T1 Queue");
		MainScreen.row(main, NAME).findViewById(R.id.vsong_album).performClick();
		MainScreen.await("the play view shows the queue playing", () -> "SONGLIST-NETWORK".equals(WAApplication.instance.currentDevice.deviceInfoExt.getTrackSource()));

		ListView list = openQueueScreen(main);
		MainScreen.await("the queue screen lists three tracks", () -> rows(list).equals(Arrays.asList("Track 1", "Track 2", "Track 3")));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		MainScreen.await("the speaker plays Track 3", () -> status().optString("plicurr").equals("3") && status().optString("status").equals("play"));

		ListView again = openQueueScreen(main);
		MainScreen.await("the queue screen lists three tracks", () -> rows(again).size() == 3);
		again.getAdapter().getView(1, null, again).findViewById(R.id.vimg_del).performClick();
		MainScreen.await("Track 2 is removed", () -> rows(again).equals(Arrays.asList("Track 1", "Track 3")));
		assertEquals(Arrays.asList("Track 1", "Track 3"), titles(browse(provider())));
		assertEquals("2", status().optString("plicount"));
	}

	/** Failures reach the listener: removing from a queue the speaker no longer has, and browsing a speaker that has left. */
	@Test
	public void queueActionsOnAMissingQueueOrSpeakerReportFailure() throws Exception {
		DlnaServiceProvider provider = provider();
		pushQueue(provider, "T1 Gone");
		assertNotNull(call(listener -> provider.deleteQueue("T1 Gone", listener))[0]);
		assertNotNull("removing from no queue fails", call(listener -> provider.fetchCurrentQueueRange(1, 1, listener))[1]);

		DeviceItem gone = new DeviceItem();
		gone.uuid = "uuid:00000000-0000-0000-0000-0000000000t1";
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		new DlnaServiceProvider(gone).browseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
			@Override
			public void onSuccess(SourceCurrentQueueItem queueItem) {
			}

			@Override
			public void onFailure(Throwable error) {
				failure.set(error);
			}
		});
		assertNotNull("browsing a speaker that has left fails", failure.get());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the play view's queue button and opens the screen it starts; returns its list. */
	private static ListView openQueueScreen(MusicContentPagersActivity main) throws Exception {
		MainScreen.play(main, R.id.vsong_list).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CurrPlayListActivity.class.getName(), started.getComponent().getClassName());
		StandInSession.idle(1100);
		return (ListView) Robolectric.buildActivity(CurrPlayListActivity.class, started).setup().get().findViewById(R.id.vlist);
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(MainScreen.text(list.getAdapter().getView(i, null, list).findViewById(R.id.vsong_name)));
		}
		return out;
	}

	private static List<String> titles(SourceCurrentQueueItem queue) {
		List<String> out = new ArrayList<String>();
		for (AlbumInfo a : queue.tracks) {
			out.add(a.title);
		}
		return out;
	}

	private static SourceCurrentQueueItem browse(DlnaServiceProvider provider) throws Exception {
		final AtomicReference<Object> got = new AtomicReference<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		provider.browseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
			@Override
			public void onSuccess(SourceCurrentQueueItem queueItem) {
				got.set(queueItem);
				done.countDown();
			}

			@Override
			public void onFailure(Throwable error) {
				got.set(error);
				done.countDown();
			}
		});
		assertTrue("the speaker answers BrowseQueue", done.await(10, TimeUnit.SECONDS));
		assertTrue("browse result: " + got.get(), got.get() instanceof SourceCurrentQueueItem);
		return (SourceCurrentQueueItem) got.get();
	}

	interface Action {
		void run(IDlnaQueryListener listener);
	}

	/** Runs a provider action and waits for its listener: [result map, error], one of them set. */
	private static Object[] call(Action action) throws Exception {
		final Object[] out = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		action.run(new IDlnaQueryListener() {
			@Override
			public void onResult(Map result) {
				out[0] = result;
				done.countDown();
			}

			@Override
			public void onError(Throwable error) {
				out[1] = error;
				done.countDown();
			}
		});
		assertTrue("the listener hears back", done.await(10, TimeUnit.SECONDS));
		return out;
	}

	/** Waits until this run of the app has found the stand-in; returns the provider the app pooled for it. */
	private static DlnaServiceProvider provider() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			for (DeviceItem d : WAUpnpDeviceManager.getInstance().getMasterDevices()) {
				DlnaServiceProvider p = DlnaServiceProviderPool.getInstance().getProvider(d.uuid);
				if (NAME.equals(d.name) && p != null && WAApplication.instance.upnpService != null
						&& DlnaPlayerData.getInstance().findDevice(d.uuid) != null) {
					return p;
				}
			}
			idle();
		}
		throw new AssertionError("the app did not find " + NAME);
	}

	/** Makes a three-track queue on the speaker the way the app pushes music (create two, append one) and plays it. */
	private static void pushQueue(DlnaServiceProvider provider, final String name) throws Exception {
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
			a.duration = 600000;
			tracks.add(a);
		}
		provider.createQueueAndPlay(PlayQueueXmlCreator.a(source, tracks.subList(0, 2)), PlayQueueXmlCreator.a(source, tracks.subList(2, 3)), name, 1);
		long end = System.currentTimeMillis() + 15000;
		while (!(status().optString("plicount").equals("3") && status().optString("status").equals("play"))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("queue " + name + " does not play: " + status());
			}
			idle();
		}
	}

	/** The stand-in's own player status (httpapi getPlayerStatus). */
	private static JSONObject status() {
		try (InputStream in = new URL("http://" + HOST + ":" + PORT + "/httpapi.asp?command=getPlayerStatus").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
