package com.galsaza.service.dlna.renderctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.FragAlarmLists;
import com.galsaza.view.alarm.FragAlarmMusicChooser;
import com.galsaza.view.alarm.FragAlarmPresetsChooser;
import com.galsaza.view.alarm.FragAlarmSetting;
import com.galsaza.view.pagesdevcenter.ShutdownDeviceActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs: alarms and the sleep timer, from the start: the device list's per-speaker settings menu,
 * the alarm screens (their calls go through DlnaServiceProvider and AlarmController to the
 * speaker's alarm queue) and the sleep timer screen, each result read back from the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmControllerTest {

	private static final String HOST = "127.0.26.4";
	private static final int PORT = 49614;
	private static final String NAME = "T4 Bedroom";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(NAME, HOST, PORT);
		presets();
	}

	static String api(String command) throws Exception {
		return StandInSession.get("http://" + HOST + ":" + PORT + "/httpapi.asp?command=" + command, null).split("\n", 2)[1];
	}

	/**
	 * An alarm with no music is refused with its message; one with a preset as its music is set,
	 * listed beside no "no alarms yet" text and kept by the speaker; deleted from the list it is
	 * gone from the speaker too.
	 */
	@Test
	public void anAlarmIsSetListedAndDeleted() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		DeviceSettingsMenu.open(main, NAME, "devicelist_Alarm_Clock");
		final AlarmSettingMainActivity alarms = DeviceSettingsMenu.next(AlarmSettingMainActivity.class);
		StandInSession.until("the alarm list", () -> top(alarms) instanceof FragAlarmLists);
		top(alarms).getView().findViewById(R.id.vmore).performClick();
		StandInSession.until("a new alarm", () -> top(alarms) instanceof FragAlarmSetting);
		// WAApplication.showToast drops a toast that comes within 2 s of the app's start or of the last one.
		StandInSession.idle(2100);
		top(alarms).getView().findViewById(R.id.vmore).performClick();
		StandInSession.until("the refusal", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		assertEquals("alarm_Content_is_empty__please_choose_a_valid_music",
				MainScreen.text(org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.vtitle)));
		assertEquals("{\"num\":0}", api("alertget"));

		top(alarms).getView().findViewById(R.id.relative_music).performClick();
		StandInSession.until("the music sources", () -> top(alarms) instanceof FragAlarmMusicChooser);
		StandInSession.tapRow(top(alarms).getView(), "alarm_Preset_Content");
		StandInSession.until("the presets", () -> top(alarms) instanceof FragAlarmPresetsChooser
				&& StandInSession.texts(top(alarms).getView()).contains("1  T4 Jazz"));
		StandInSession.tapRow(top(alarms).getView(), "1  T4 Jazz");
		top(alarms).getView().findViewById(R.id.vmore).performClick();
		StandInSession.until("back on the music sources", () -> top(alarms) instanceof FragAlarmMusicChooser);
		top(alarms).getView().findViewById(R.id.vback).performClick();
		StandInSession.until("back on the new alarm", () -> top(alarms) instanceof FragAlarmSetting);
		top(alarms).getView().findViewById(R.id.vmore).performClick();
		StandInSession.until("the alarm listed", () -> top(alarms) instanceof FragAlarmLists && listed(alarms) == 1);
		assertEquals("{\"num\":1}", api("alertget"));
		assertTrue("no 'no alarms yet' beside the alarm", !StandInSession.texts(top(alarms).getView()).contains("alarm_You_haven_t_set_up_any_alarms_yet"));

		ListView list = (ListView) top(alarms).getView().findViewById(R.id.listview_all_alarm);
		list.getAdapter().getView(0, null, list).findViewById(R.id.valarm_delete).performClick();
		StandInSession.until("the alarm deleted", () -> listed(alarms) == 0);
		assertEquals("{\"num\":0}", api("alertget"));
	}

	/**
	 * The alarm screen opened again in a new run of the app, before a speaker is chosen: the
	 * iHeartRadio row leaves the music sources up, the Napster row says that it failed, and the
	 * Douban row opens its page without a sign-in.
	 */
	@Test
	public void withNoSpeakerChosenTheSignInRowsKeepTheScreen() throws Exception {
		final AlarmSettingMainActivity alarms = Robolectric.buildActivity(AlarmSettingMainActivity.class).setup().get();
		StandInSession.until("the alarm list", () -> top(alarms) instanceof FragAlarmLists);
		top(alarms).getView().findViewById(R.id.vmore).performClick();
		StandInSession.until("a new alarm", () -> top(alarms) instanceof FragAlarmSetting);
		top(alarms).getView().findViewById(R.id.relative_music).performClick();
		StandInSession.until("the music sources", () -> top(alarms) instanceof FragAlarmMusicChooser);
		StandInSession.tapRow(top(alarms).getView(), "iHeartRadio");
		StandInSession.idle(2100);
		assertTrue(top(alarms) instanceof FragAlarmMusicChooser);
		StandInSession.tapRow(top(alarms).getView(), "NAPSTER");
		StandInSession.until("the failure", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
				&& "alarm_Fail".equals(MainScreen.text(org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.vtitle))));
		StandInSession.tapRow(top(alarms).getView(), "content_DOUBAN");
		assertEquals("Douban", StandInSession.started(AlarmMusicSelectActivity.class).getStringExtra("MusicSourceType"));
	}

	/** The sleep timer screen: 15 minutes set on its bar and finished is kept by the speaker as the seconds left. */
	@Test
	public void sleepTimerSetOnItsScreenIsKeptByTheSpeaker() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		DeviceSettingsMenu.open(main, NAME, "devicelist_Sleep_Timer");
		ShutdownDeviceActivity sleep = DeviceSettingsMenu.next(ShutdownDeviceActivity.class);
		((SeekBar) sleep.findViewById(R.id.sb_time)).setProgress(900);
		sleep.findViewById(R.id.vmore).performClick();
		StandInSession.until("the speaker keeps the timer", () -> left() > 0);
		int seconds = left();
		assertTrue("seconds left " + seconds, seconds > 880 && seconds <= 900);
	}

	/** The fragment on top of the alarm screen. */
	static Fragment top(FragmentActivity a) {
		List<Fragment> f = a.getSupportFragmentManager().getFragments();
		return f.get(f.size() - 1);
	}

	static int listed(FragmentActivity a) {
		return ((ListView) top(a).getView().findViewById(R.id.listview_all_alarm)).getAdapter().getCount();
	}

	static int left() {
		try {
			return Integer.parseInt(api("getShutdown").trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** The speaker's own presets (its key mapping, set as a speaker keeps it): key 1 a radio station. */
	static void presets() throws Exception {
		String keys = "<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>20</MaxNumber>"
				+ "<Key1><Name>T4 Jazz</Name><PicUrl></PicUrl><Source>TuneIn</Source><Url>http://radio.invalid/jazz.mp3</Url><Metadata></Metadata></Key1></KeyList>";
		String body = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<u:SetKeyMapping xmlns:u=\"urn:schemas-wiimu-com:service:PlayQueue:1\"><QueueContext>"
				+ keys.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</QueueContext></u:SetKeyMapping></s:Body></s:Envelope>";
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + "/upnp/control/PlayQueue").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("SOAPACTION", "\"urn:schemas-wiimu-com:service:PlayQueue:1#SetKeyMapping\"");
		c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}
}
