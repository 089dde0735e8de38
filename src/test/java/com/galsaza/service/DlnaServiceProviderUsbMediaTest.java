package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Job: speaker USB/TF media. The app runs under Robolectric with a speaker stand-in of its own
 * whose USB disk queue holds tracks; the USB folder screen's fetch (DlnaServiceProvider
 * fetchCurrentQueue through BrowseQueueUSBDisk) lists them, and the disk query
 * (MusicPushHelper.queryDownloadItems through GetMediaDiskInfo) reports the disk and its free space.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaServiceProviderUsbMediaTest {

	private static final String HOST = "127.0.0.42";
	private static final int PORT = 49555;
	private static final String NAME = "T4 Study";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", NAME, "--host", HOST, "--port", "" + PORT});
		System.setProperty("start.speaker", HOST + ":" + PORT);
	}

	@Test
	public void usbTracksAndDiskSpaceReachTheApp() throws Exception {
		DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(speakerItem().uuid);
		WAApplication.instance.setDlnaServiceProvider(provider);
		putUsbQueue(provider);

		final AtomicReference<Object> queue = new AtomicReference<Object>();
		provider.fetchCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
			@Override
			public void onSuccess(SourceCurrentQueueItem item) {
				queue.set(item);
			}

			@Override
			public void onFailure(Throwable error) {
				queue.set(error);
			}
		});
		await(queue);
		List<AlbumInfo> tracks = ((SourceCurrentQueueItem) queue.get()).tracks;
		assertEquals(3, tracks.size());
		assertEquals("USB song 1", tracks.get(0).title);
		assertEquals("USB song 3", tracks.get(2).title);

		final AtomicReference<Object> disk = new AtomicReference<Object>();
		MusicPushHelper.queryDownloadItems(new MusicPushHelper.IDownloadToastMessageListener() {
			@Override
			public void onMessage(String message) {
				disk.set(message);
			}

			@Override
			public void onError(Throwable e) {
				disk.set(e == null ? new Throwable("no Result") : e);
			}
		});
		await(disk);
		assertEquals("disk count and free bytes", "1:8000000000", disk.get());
	}

	// ---------------------------------------------------------------- helpers

	/** The speaker's USB disk queue, made with the app's own queue calls (the stand-in has no disk of its own). */
	private static void putUsbQueue(DlnaServiceProvider provider) throws Exception {
		SourceItemBase source = new SourceItemBase();
		source.name = "USBDiskQueue";
		source.source = "USBDiskQueue";
		source.searchUrl = "";
		List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
		for (int i = 1; i <= 3; i++) {
			AlbumInfo a = new AlbumInfo();
			a.title = "USB song " + i;
			a.artist = "Artist";
			a.creator = "Artist";
			a.album = "USB";
			a.playUri = "file:///media/sda1/song" + i + ".mp3";
			a.sourceType = "USBDiskQueue";
			a.duration = 200000L;
			tracks.add(a);
		}
		provider.createQueueAndPlay(PlayQueueXmlCreator.a(source, tracks.subList(0, 2)), PlayQueueXmlCreator.a(source, tracks.subList(2, 3)),
				"USBDiskQueue", 1);
		long end = System.currentTimeMillis() + 15000;
		while (!usbQueueHasThreeTracks() && System.currentTimeMillis() < end) {
			idle();
		}
	}

	private static boolean usbQueueHasThreeTracks() {
		try (java.io.InputStream in = new java.net.URL("http://" + HOST + ":" + PORT + "/httpapi.asp?command=getPlayerStatus").openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("\"plicount\":\"3\"");
		} catch (Exception e) {
			return false;
		}
	}

	private static void await(AtomicReference<Object> got) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (got.get() == null && System.currentTimeMillis() < end) {
			idle();
		}
		assertNotNull("an answer within 15 s", got.get());
		if (got.get() instanceof Throwable) {
			throw new AssertionError("the speaker answers", (Throwable) got.get());
		}
	}

	/** Waits until this run of the app has found the stand-in and made its provider. */
	private static DeviceItem speakerItem() throws Exception {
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

	private static void idle() throws InterruptedException {
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
