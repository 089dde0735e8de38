package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: presets, from the app's start with a speaker stand-in playing a queue: the queue screen's
 * preset button opens the preset keys, and a tap on an empty key saves what plays there; the
 * device row's presets button lists the key by the queue's name, and a tap on it plays what was
 * saved, after the speaker has gone on to other music.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetKeyTest {

	private static final String HOST = "127.0.25.12", SPEAKER = HOST + ":49512", NAME = "H5 Porch";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(NAME, HOST, 49512);
	}

	@Test
	public void whatPlaysIsSavedOnAnEmptyKeyAndPlayedFromTheSpeakersPresets() throws Exception {
		DlnaServiceProviderTransportTest.seedQueue(SPEAKER, "H5 Porch Mix", "H5 Porch Mix", "Dawn Chorus", "Dusk");
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		// Moving on to Dusk means the key saves a position past the first track. The replay of
		// Dusk at the end shows that position was kept, not just the queue.
		MainScreen.play(main, R.id.vsong_next).performClick();
		StandInSession.playing(SPEAKER, "Dusk");
		StandInSession.until("the play view shows Dusk", () -> MainScreen.text(MainScreen.play(main, R.id.vsong_name)).equals("Dusk"));

		View queueScreen = DlnaServiceProviderQueueTest.openQueueScreen(main);
		StandInSession.until("the queue screen lists the queue", () -> StandInSession.texts(queueScreen).contains("Dusk"));
		queueScreen.findViewById(R.id.vmore).performClick();
		// The preset keys open in a popup window, so they are read from the latest popup rather
		// than from an activity. An empty key shows preset_Content_is_empty.
		StandInSession.until("the preset keys show", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& StandInSession.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("preset_Content_is_empty"));
		StandInSession.tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "preset_Content_is_empty");
		// The key's Name is the queue's name, H5 Porch Mix.
		StandInSession.until("the speaker's key 1 holds the queue by its name", () -> keys().contains("<Key1><Name>H5 Porch Mix"));

		// The speaker now plays other music, so the final check can pass only through the preset.
		DlnaServiceProviderTransportTest.seedQueue(SPEAKER, "H5 Other", "H5 Other", "Something Else");
		StandInSession.playing(SPEAKER, "Something Else");
		MainScreen.row(main, NAME).findViewById(R.id.vdev_fav_list).performClick();
		// As with the queue screen, the started activity is only recorded and is built here from
		// its intent.
		Intent presets = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceContentActivity.class.getName(), presets.getComponent().getClassName());
		View presetScreen = Robolectric.buildActivity(DeviceContentActivity.class, presets).setup().get().getWindow().getDecorView();
		StandInSession.until("the presets screen lists the key by the queue's name", () -> StandInSession.texts(presetScreen).contains("H5 Porch Mix"));
		StandInSession.tapRow(presetScreen, "H5 Porch Mix");
		StandInSession.playing(SPEAKER, "Dusk");
	}

	/** The speaker's key mapping (its presets), unescaped. */
	private static String keys() {
		try {
			// &amp; is undone last, so a literal "&amp;lt;" becomes "&lt;" and not "<".
			return DlnaServiceProviderTransportTest.soap(SPEAKER, "GetKeyMapping", "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		} catch (Exception e) {
			// Any failure gives an empty string, so the waiting check keeps polling instead of
			// failing.
			return "";
		}
	}
}
