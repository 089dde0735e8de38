package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

/**
 * Job: presets. The speaker holds three presets; a radio screen's preset action
 * (PubPresetFuc.doPresetRadios) opens the preset dialog, which lists them on keys 1 to 3, and the
 * station is saved on the fourth key. The device row's presets button (DeviceContentActivity)
 * lists the same keys, and a tap on the station's row makes the speaker play it.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetKeyTest {

	private static final String HOST = "127.0.0.33";
	private static final String NAME = "T3 Porch";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(NAME, HOST, 49521);
	}

	@Test
	public void aStationIsSavedOnTheChosenKeyAndPlayedFromTheSpeakersPresetList() throws Exception {
		MusicContentPagersActivity main = MainScreen.open();
		MainScreen.row(main, NAME).findViewById(R.id.vsong_album).performClick();
		List<KeyItem> held = new ArrayList<KeyItem>();
		for (String name : new String[] {"First", "Second", "Third"}) {
			KeyItem k = new KeyItem();
			k.name = name;
			k.source = "TuneIn";
			k.url = "http://" + HOST + ":49521/" + name + ".mp3";
			held.add(k);
		}
		WAApplication.instance.getDlnaServiceProvider().saveKeyMapping(held, null);

		PresetModeItem station = new PresetModeItem();
		station.activity = main;
		station.view = main.getWindow().getDecorView();
		station.name = "Jazz FM";
		station.songId = "Jazz FM";
		station.stationId = "TuneIn";
		station.subtitle = "http://" + HOST + ":49521/jazz.mp3";
		station.source = "";
		station.enabled = true;
		new PubPresetFuc().doPresetRadios(station);
		MainScreen.await("the preset dialog opens", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		final ListView keys = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.vlist);
		MainScreen.await("the dialog lists the speaker's keys", () -> rows(keys, R.id.vpreset_name).size() == 6
				&& rows(keys, R.id.vpreset_name).subList(0, 3).toString().equals("[First, Second, Third]"));
		keys.performItemClick(keys.getAdapter().getView(3, null, keys), 3, 3);
		MainScreen.await("the speaker holds the station on key 4", () -> rows(keys, R.id.vpreset_name).get(3).startsWith("Jazz FM"));

		MainScreen.row(main, NAME).findViewById(R.id.vdev_fav_list).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceContentActivity.class.getName(), started.getComponent().getClassName());
		final ListView presets = (ListView) Robolectric.buildActivity(DeviceContentActivity.class, started).setup().get().findViewById(R.id.vlist);
		MainScreen.await("the speaker's presets list shows the four keys", () -> rows(presets, R.id.vpreset_title).size() == 6
				&& rows(presets, R.id.vpreset_title).get(0).equals("First") && rows(presets, R.id.vpreset_title).get(3).startsWith("Jazz FM"));
		assertTrue(StandInSession.get("http://" + HOST + ":49521/httpapi.asp?command=getPlayerStatus", null).contains("\"status\":\"stop\""));
		presets.performItemClick(presets.getAdapter().getView(3, null, presets), 3, 3);
		MainScreen.await("the speaker plays the station", () -> speakerPlays());
	}

	private static boolean speakerPlays() {
		try {
			return StandInSession.get("http://" + HOST + ":49521/httpapi.asp?command=getPlayerStatus", null).contains("\"status\":\"play\"");
		} catch (Exception e) {
			return false;
		}
	}

	private static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(MainScreen.text(list.getAdapter().getView(i, null, list).findViewById(textId)).trim());
		}
		return out;
	}
}
