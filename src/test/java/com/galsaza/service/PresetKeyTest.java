package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.StandInSession;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

/**
 * Job: presets. As the preset screen does it for a radio (PubPresetFuc.doPresetRadios): the
 * speaker's key mapping is read (GetKeyMapping), fitted to the dialog's slots, the first slot
 * takes the station, and the list is saved to the speaker (SetKeyMapping through
 * DlnaServiceProvider.playPresetList); the speaker's preset key 1 then plays the station, and the
 * key mapping read again holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetKeyTest {

	private static final String HOST = "127.0.0.33";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start("T3 Porch", HOST, 49521);
	}

	private static List<KeyItem> readKeys() throws Exception {
		final AtomicReference<List<KeyItem>> keys = new AtomicReference<List<KeyItem>>();
		final CountDownLatch done = new CountDownLatch(1);
		MusicPushHelper.queryKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
			@Override
			public void onKeyMapping(List<KeyItem> k) {
				keys.set(k);
				done.countDown();
			}

			@Override
			public void onError(Throwable e) {
				done.countDown();
			}
		});
		for (int i = 0; i < 100 && done.getCount() > 0; i++) {
			StandInSession.idle(100);
		}
		assertTrue("the key mapping is read", keys.get() != null);
		return keys.get();
	}

	@Test
	public void aRadioPresetOnKeyOneIsPlayedByTheSpeakersKey() throws Exception {
		StandInSession.select("T3 Porch");
		List<KeyItem> slots = DlgPresetKey.fitPresetList(readKeys(), 7);
		assertEquals(6, slots.size());

		// doPresetRadios on the first slot
		KeyItem slot = slots.get(0);
		slot.url = "http://radio.example/jazz.mp3";
		slot.name = "Jazz FM";
		slot.source = "TuneIn";
		slot.picUrl = "http://radio.example/jazz.png";
		slot.hasUrl = true;
		slot.metadata = "";
		ListInfoItem item = new ListInfoItem("Jazz FM", "TuneIn", "http://radio.example/jazz.png");
		item.setRemark("");
		final AtomicReference<Object> result = new AtomicReference<Object>();
		final CountDownLatch saved = new CountDownLatch(1);
		MusicPushHelper.updateKeyMappingQueue(item, slots, 1, new IDlnaQueryListener() {
			@Override
			public void onResult(Map m) {
				saved.countDown();
			}

			@Override
			public void onError(Throwable e) {
				result.set(e);
				saved.countDown();
			}
		});
		for (int i = 0; i < 100 && saved.getCount() > 0; i++) {
			StandInSession.idle(100);
		}
		assertEquals(0, saved.getCount());
		assertNull(result.get());

		// the speaker's preset key 1
		assertTrue(StandInSession.get("http://" + HOST + ":49521/httpapi.asp?command=MCUKeyShortClick:1", null).startsWith("200"));
		String status = StandInSession.get("http://" + HOST + ":49521/httpapi.asp?command=getPlayerStatus", null);
		assertTrue(status, status.contains("\"status\":\"play\""));

		List<KeyItem> keys = readKeys();
		assertEquals("Jazz FM", keys.get(0).name);
		assertEquals("http://radio.example/jazz.mp3", keys.get(0).url);
		assertEquals("TuneIn", keys.get(0).source);
	}
}
