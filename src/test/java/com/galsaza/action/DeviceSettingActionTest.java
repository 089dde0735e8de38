package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesdevcenter.ChooseLanguageActivity;
import com.galsaza.view.pagesdevcenter.WiFiStrengthActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs: device info, language, restore and Wi-Fi strength, each from the start: the device list's
 * per-speaker settings menu, the screens it opens, the user's taps, and the result read back from
 * the speaker stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActionTest {

	private static final String IP = "127.0.26.3";
	private static final String NAME = "Study";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(NAME, IP, 49613);
	}

	static String status(String key) {
		// (?s) lets .* cross lines, and the greedy leading .* takes the last occurrence of the
		// key. If the key is absent, the whole reply is returned.
		return StandInSession.api(IP + ":49613", "getStatusEx").replaceAll("(?s).*\"" + key + "\":\"([^\"]*)\".*", "$1");
	}

	static AboutDeviceActivity info() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		DeviceSettingsMenu.open(main, NAME, "devicelist_Speaker_Info");
		final AboutDeviceActivity about = DeviceSettingsMenu.next(AboutDeviceActivity.class);
		// The list fills only after the speaker answers, so later reads wait until the network row
		// is there.
		StandInSession.until("the info screen shows the speaker's network", () -> StandInSession.texts(about.findViewById(R.id.vlist)).contains("StandInNet"));
		return about;
	}

	/** The info screen shows the speaker's firmware, address, MAC and network as the speaker reports them. */
	@Test
	public void speakerInfoShowsFirmwareAddressesAndNetwork() throws Exception {
		AboutDeviceActivity about = info();
		// The screen shows the firmware with ".0" appended to what getStatusEx reports.
		for (String shown : new String[] {status("firmware") + ".0", IP, status("MAC"), "StandInNet"}) {
			Set<String> listed = StandInSession.texts(about.findViewById(R.id.vlist));
			assertTrue(shown + " in " + listed, listed.contains(shown));
		}
	}

	/** The info screen's language row opens the language screen; a language picked there is set on the speaker. */
	@Test
	public void languagePickedOnItsScreenIsSetOnTheSpeaker() throws Exception {
		// English is set first, so the switch to Chinese is a visible change whatever an earlier
		// test left.
		StandInSession.get("http://" + IP + ":49613/httpapi.asp?command=setLanguage:en_us", null);
		AboutDeviceActivity about = info();
		StandInSession.tapRow(about.findViewById(R.id.vlist), "devicelist_Audio_Prompts_Language");
		ChooseLanguageActivity languages = DeviceSettingsMenu.next(ChooseLanguageActivity.class);
		StandInSession.tapRow(languages.findViewById(R.id.vlist), "content_Chinese");
		StandInSession.until("the speaker speaks Chinese", () -> "zh_cn".equals(status("language")));
	}

	/** The info screen's restore row, confirmed, puts the speaker back to its factory language. */
	@Test
	public void restoreConfirmedResetsTheSpeaker() throws Exception {
		// Chinese is set first, so the restore shows as a change back to en_us.
		StandInSession.get("http://" + IP + ":49613/httpapi.asp?command=setLanguage:zh_cn", null);
		AboutDeviceActivity about = info();
		StandInSession.tapRow(about.findViewById(R.id.vlist), "devicelist_Restore_Factory_Settings");
		// Gives the confirm dialog time to appear before getLatestDialog reads it.
		StandInSession.idle(300);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		StandInSession.tapText(dialog, "devicelist_Confirm");
		StandInSession.until("the speaker is restored", () -> "en_us".equals(status("language")));
	}

	/** The Wi-Fi strength screen shows the speaker's signal (-45 dBm) as a percent, in its text and its bar. */
	@Test
	public void wifiStrengthShowsTheSpeakersSignal() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		DeviceSettingsMenu.open(main, NAME, "devicelist_Wi_Fi_Strength");
		WiFiStrengthActivity strength = DeviceSettingsMenu.next(WiFiStrengthActivity.class);
		assertEquals("-45", status("RSSI"));
		assertEquals("Current Wi-Fi strength of device: 87%", ((TextView) strength.findViewById(R.id.vtxt1)).getText().toString());
		assertEquals(87, ((ProgressBar) strength.findViewById(R.id.pb_strength)).getProgress());
	}
}
