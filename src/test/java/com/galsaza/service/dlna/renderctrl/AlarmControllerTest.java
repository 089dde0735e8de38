package com.galsaza.service.dlna.renderctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.StandInSession;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.FragAlarmLists;
import com.galsaza.view.alarm.FragAlarmMusicChooser;
import com.galsaza.view.alarm.FragAlarmPresetsChooser;
import com.galsaza.view.alarm.FragAlarmSetting;
import com.galsaza.view.dlg.DlgPresetKey;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * Job: alarms and sleep timer. The app runs under Robolectric and finds a speaker stand-in of its
 * own; alarms are set, listed and deleted on the alarm screens opened from the device list (their
 * calls go through DlnaServiceProvider and AlarmController to the speaker's alarm queue); the
 * sleep timer is set, read and cancelled through DeviceSettingAction's setShutdown/getShutdown.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmControllerTest {

	private static final String HOST = "127.0.0.41";
	private static final int PORT = 49550;
	private static final String NAME = "T4 Bedroom";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", NAME, "--host", HOST, "--port", "" + PORT});
		System.setProperty("start.speaker", HOST + ":" + PORT);
	}

	/**
	 * From the device list's settings menu, the alarm screens: Done with no music chosen is
	 * refused with its message; two alarms with a preset as their music are set, listed and kept
	 * by the speaker; one deleted from the list is gone from the speaker too.
	 */
	@Test
	public void twoAlarmsAreSetListedAndOneDeleted() throws Exception {
		speakerItem();
		StandInSession.select(NAME);
		savePreset();
		DeviceSettingsMenu.open(HOST, "devicelist_Alarm_Clock");
		final AlarmSettingMainActivity alarms = DeviceSettingsMenu.next(AlarmSettingMainActivity.class);
		for (int n = 1; n <= 2; n++) {
			top(alarms).getView().findViewById(R.id.vmore).performClick();
			assertTrue(DeviceSettingsMenu.until(() -> top(alarms).getClass() == FragAlarmSetting.class));
			if (n == 1) {
				ShadowToast.reset();
				top(alarms).getView().findViewById(R.id.vmore).performClick();
				assertTrue(DeviceSettingsMenu.until(() -> ShadowToast.getLatestToast() != null));
				TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vtitle);
				assertEquals("alarm_Content_is_empty__please_choose_a_valid_music", message.getText().toString());
			}
			top(alarms).getView().findViewById(R.id.relative_music).performClick();
			assertTrue(DeviceSettingsMenu.until(() -> top(alarms).getClass() == FragAlarmMusicChooser.class));
			DeviceSettingsMenu.tapRow((ListView) top(alarms).getView().findViewById(R.id.frg_ttmusic_listview), "alarm_Preset_Content");
			assertTrue(DeviceSettingsMenu.until(() -> top(alarms).getClass() == FragAlarmPresetsChooser.class
					&& DeviceSettingsMenu.has(top(alarms).getView().findViewById(R.id.vlist1), "1  T4 Jazz")));
			DeviceSettingsMenu.tapRow((ListView) top(alarms).getView().findViewById(R.id.vlist1), "1  T4 Jazz");
			top(alarms).getView().findViewById(R.id.vmore).performClick();
			// back on the music sources, whose back button returns to the new alarm
			assertTrue(DeviceSettingsMenu.until(() -> top(alarms).getClass() == FragAlarmMusicChooser.class));
			top(alarms).getView().findViewById(R.id.vback).performClick();
			assertTrue(DeviceSettingsMenu.until(() -> top(alarms).getClass() == FragAlarmSetting.class));
			top(alarms).getView().findViewById(R.id.vmore).performClick();
			final int count = n;
			assertTrue(DeviceSettingsMenu.until(() -> top(alarms).getClass() == FragAlarmLists.class && listed(alarms).getCount() == count));
		}
		assertEquals("{\"num\":2}", StandInSession.get("http://" + HOST + ":" + PORT + "/httpapi.asp?command=alertget", null).split("\n")[1]);
		List<AlarmInfo> kept = alarms(DlnaServiceProviderPool.getInstance().getProvider(speakerItem().uuid));
		assertEquals("clock_1", kept.get(0).getName());
		assertEquals("1", kept.get(0).getContext());

		ListView list = (ListView) top(alarms).getView().findViewById(R.id.listview_all_alarm);
		list.getAdapter().getView(0, null, list).findViewById(R.id.valarm_delete).performClick();
		assertTrue(DeviceSettingsMenu.until(() -> listed(alarms).getCount() == 1));
		assertEquals("{\"num\":1}", StandInSession.get("http://" + HOST + ":" + PORT + "/httpapi.asp?command=alertget", null).split("\n")[1]);
		assertEquals("clock_2", alarms(DlnaServiceProviderPool.getInstance().getProvider(speakerItem().uuid)).get(0).getName());
	}

	/** The fragment on top of the alarm screen. */
	static Fragment top(FragmentActivity a) {
		List<Fragment> f = a.getSupportFragmentManager().getFragments();
		return f.get(f.size() - 1);
	}

	static android.widget.ListAdapter listed(FragmentActivity a) {
		return ((ListView) top(a).getView().findViewById(R.id.listview_all_alarm)).getAdapter();
	}

	/** A radio preset on the speaker's key 1, as the presets screen stores it. */
	static void savePreset() throws Exception {
		final AtomicReference<List<KeyItem>> keys = new AtomicReference<List<KeyItem>>();
		MusicPushHelper.queryKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
			@Override
			public void onKeyMapping(List<KeyItem> k) {
				keys.set(k);
			}

			@Override
			public void onError(Throwable e) {
			}
		});
		assertTrue(DeviceSettingsMenu.until(() -> keys.get() != null));
		List<KeyItem> slots = DlgPresetKey.fitPresetList(keys.get(), 7);
		KeyItem slot = slots.get(0);
		slot.url = "http://radio.invalid/jazz.mp3";
		slot.name = "T4 Jazz";
		slot.source = "TuneIn";
		slot.picUrl = "";
		slot.hasUrl = true;
		slot.metadata = "";
		ListInfoItem item = new ListInfoItem("T4 Jazz", "TuneIn", "");
		item.setRemark("");
		assertNotNull(answer(listener -> MusicPushHelper.updateKeyMappingQueue(item, slots, 1, listener)));
	}

	/** The sleep timer: 30 minutes set is read back as the seconds left; 0 cancels it. */
	@Test
	public void sleepTimerIsSetReadAndCancelled() throws Exception {
		DeviceItem item = speakerItem();
		assertEquals("OK", shutdown(cb -> DeviceSettingAction.setShutdown(item, 1800, cb)));
		int left = Integer.parseInt(shutdown(cb -> DeviceSettingAction.getShutdown(item, cb)).trim());
		assertTrue("seconds left " + left, left > 1780 && left <= 1800);
		assertEquals("OK", shutdown(cb -> DeviceSettingAction.setShutdown(item, 0, cb)));
		assertEquals("0", shutdown(cb -> DeviceSettingAction.getShutdown(item, cb)).trim());
	}

	// ---------------------------------------------------------------- helpers

	@SuppressWarnings("unchecked")
	private static List<AlarmInfo> alarms(DlnaServiceProvider provider) throws Exception {
		return (List<AlarmInfo>) answer(provider::fetchAlarm).get("AlarmContext");
	}

	/** Runs a call with a listener and waits for its result; fails on its error. */
	private static Map<?, ?> answer(java.util.function.Consumer<IDlnaQueryListener> call) throws Exception {
		final AtomicReference<Object> got = new AtomicReference<Object>();
		call.accept(new IDlnaQueryListener() {
			@Override
			public void onResult(Map result) {
				got.set(result == null ? new java.util.HashMap<Object, Object>() : result);
			}

			@Override
			public void onError(Throwable error) {
				got.set(error);
			}
		});
		await(got);
		if (got.get() instanceof Throwable) {
			throw new AssertionError("the speaker answers", (Throwable) got.get());
		}
		return (Map<?, ?>) got.get();
	}

	/** Runs a shutdown request and returns the speaker's answer body. */
	private static String shutdown(java.util.function.Consumer<DeviceSettingAction.IDeviceShutdownCallback> call) throws Exception {
		final AtomicReference<Object> got = new AtomicReference<Object>();
		call.accept(new DeviceSettingAction.IDeviceShutdownCallback() {
			@Override
			public void onShutdownSuccess(String body) {
				got.set(body);
			}

			@Override
			public void onShutdownError(Throwable error) {
				got.set(error);
			}
		});
		await(got);
		if (got.get() instanceof Throwable) {
			throw new AssertionError("the speaker answers", (Throwable) got.get());
		}
		return (String) got.get();
	}

	private static void await(AtomicReference<Object> got) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (got.get() == null && System.currentTimeMillis() < end) {
			idle();
		}
		assertNotNull("an answer within 15 s", got.get());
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
