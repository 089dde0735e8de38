package com.galsaza.service.dlna.renderctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * Job: alarms and sleep timer. The app runs under Robolectric and finds a speaker stand-in of its
 * own; an alarm goes onto the speaker's alarm queue through AlarmController (as the alarm screens
 * call it through DlnaServiceProvider), is listed back and deleted; the sleep timer is set, read
 * and cancelled through DeviceSettingAction's setShutdown/getShutdown requests.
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

	/** An alarm set on the speaker is listed back with its settings, and is gone once deleted. */
	@Test
	public void alarmSetOnTheSpeakerIsListedAndDeleted() throws Exception {
		DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(speakerItem().uuid);
		AlarmInfo wake = new AlarmInfo();
		wake.setName("T4 wake");
		wake.setTime("2030-01-02 05:30:00");
		wake.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
		wake.setDays("1:1:1:1:1:1:1");
		wake.setMethod(AlarmInfo.AlarmMethod.PlayUrl);
		wake.setContext("http://" + HOST + ":" + PORT + "/wake.mp3");
		wake.setVolume(35);
		assertNotNull(answer(listener -> provider.setAlarm(wake, listener)));

		List<AlarmInfo> alarms = alarms(provider);
		assertEquals(1, alarms.size());
		AlarmInfo read = alarms.get(0);
		assertEquals("T4 wake", read.getName());
		assertEquals("2030-01-02 05:30:00", read.getTime());
		assertEquals(AlarmInfo.AlarmTrigger.EveryDay, read.getTrigger());
		assertEquals(AlarmInfo.AlarmMethod.PlayUrl, read.getMethod());
		assertEquals("http://" + HOST + ":" + PORT + "/wake.mp3", read.getContext());
		assertEquals("35", read.getVolume());
		assertEquals(AlarmInfo.AlarmEnable.Enable, read.getEnable());

		assertNotNull(answer(listener -> provider.deleteAlarm("T4 wake", listener)));
		assertEquals(0, alarms(provider).size());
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
