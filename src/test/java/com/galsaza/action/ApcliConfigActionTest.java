package com.galsaza.action;

import static com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivityTest.await;
import static com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivityTest.idle;
import static com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.TestWAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkConnectNetwork;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkDeviceWiFiSetting;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkFailed;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkRetry;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkWPS;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Setting a new speaker up on Wi-Fi, the direct flow: the EZLink step does not reach the speaker
 * (no speaker.setup.ezlink.port names its listener), so after its timeout the user takes the
 * alternate way: the phone joins the speaker's own network (the host's part), whose gateway is
 * the speaker at the address the setting speaker.setup.host names; the app lists the networks
 * the speaker sees, the user picks one and types its password, ApcliConfigAction sends them, the
 * speaker joins; the app has the phone join that network (found in the phone's scan, the host's
 * part) with the same password, finds the speaker there and closes the set-up screen. The phone's
 * networks hold just that speaker (no stand-in of another test).
 */
@RunWith(RobolectricTestRunner.class)
public class ApcliConfigActionTest {

	private static final String HOST = "127.0.0.51";
	private static final int PORT = 49600;
	private static final String NETWORK = "K\u00fcche 2.4G";
	private static final String PASSWORD = "kitchen-42";

	@BeforeClass
	public static void startSpeakerInSetupMode() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("speaker.setup.host", HOST);
		System.setProperty("start.speaker", HOST + ":" + PORT);
		speaker.SpeakerStandIn.main(new String[] {"--name", "New Speaker", "--host", HOST, "--port", "" + PORT, "--setup"});
	}

	@Test
	public void addButtonSetsANewSpeakerUpThroughItsOwnNetwork() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get().findViewById(R.id.vadd).performClick();
		ActivityController<LinkDeviceAddActivity> link = Robolectric.buildActivity(LinkDeviceAddActivity.class, started(LinkDeviceAddActivity.class)).setup();
		LinkDeviceAddActivity activity = link.get();
		await(activity, FragEasyLinkInputPwd.class).findViewById(R.id.veasy_link_next).performClick();
		await(activity, FragEasyLinkWPS.class).findViewById(R.id.veasy_link_next).performClick();
		await(activity, FragEasyLinkRetry.class).findViewById(R.id.veasy_link_next).performClick();
		await(activity, FragEasyLinkFailed.class).findViewById(R.id.veasy_link_next).performClick();
		await(activity, FragEasyLinkDeviceWiFiSetting.class).findViewById(R.id.btn_dev_wifi_setting).performClick();

		// In the Wi-Fi settings the phone joins the speaker's own network, and the user comes back.
		String ap = ask("getStatusEx").replaceAll(".*\"ssid\":\"([^\"]*)\".*", "$1");
		Inet4Address phone = (Inet4Address) InetAddress.getByName("127.0.0.1");
		TestWAApplication.reportWifi(app, phone, ap, InetAddress.getByName(HOST).getAddress());
		link.pause().resume();

		ListView list = (ListView) await(activity, FragEasyLinkConnectNetwork.class).findViewById(R.id.vlist);
		long end = System.currentTimeMillis() + 20000;
		while (list.getAdapter() == null && System.currentTimeMillis() < end) {
			idle(200);
		}
		List<ApScanItem> items = ((ApScanAdapter) list.getAdapter()).getItems();
		int pick = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).ssid.equals(hex(NETWORK))) {
				pick = i;
			}
		}
		assertTrue(NETWORK + " listed", pick >= 0);
		// A password under 5 characters is refused and nothing is sent; the user picks again.
		String before = ask("getNetwork");
		for (String typed : new String[] {"1234", PASSWORD}) {
			list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
			Dialog password = ShadowDialog.getLatestDialog();
			((EditText) password.findViewById(R.id.upnp_psd_inputer)).setText(typed);
			password.findViewById(R.id.upnp_confirm).performClick();
			assertTrue(!password.isShowing());
			if (typed.length() < 5) {
				idle(1000);
				assertEquals("nothing sent", before, ask("getNetwork"));
			}
		}

		end = System.currentTimeMillis() + 20000;
		while (!ask("wlanGetConnectState").equals("OK") && System.currentTimeMillis() < end) {
			idle(200);
		}
		// The speaker has left its own network, which the phone then sees in its scan; the app
		// asks Android to join it with the typed password, and the phone is on it.
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ScanResult seen = new ScanResult();
		seen.SSID = NETWORK;
		seen.capabilities = "[WPA2-PSK-CCMP][ESS]";
		seen.level = -50;
		shadowOf(wm).setScanResults(Collections.singletonList(seen));
		WifiConfiguration asked = null;
		end = System.currentTimeMillis() + 20000;
		while (asked == null && System.currentTimeMillis() < end) {
			idle(200);
			for (WifiConfiguration c : wm.getConfiguredNetworks()) {
				asked = ("\"" + NETWORK + "\"").equals(c.SSID) ? c : asked;
			}
		}
		assertNotNull("the app asks to join " + NETWORK, asked);
		assertEquals("\"" + PASSWORD + "\"", asked.preSharedKey);
		TestWAApplication.reportWifi(app, phone, NETWORK, new byte[] {127, 0, 0, 1});
		end = System.currentTimeMillis() + 30000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			idle(200);
		}
		assertTrue("set-up screen closed on the speaker found", activity.isFinishing());
		assertEquals(HOST, activity.getCurrentDevice().ip);
		assertTrue(ask("GetCurrentWirelessConnect").contains("\"ssid\":\"" + hex(NETWORK) + "\""));
		assertTrue(ask("getNetwork").contains("\"psk\":\"" + PASSWORD + "\""));
	}

	/** An open network is joined with auth OPEN and no password, whatever the user typed. */
	@Test
	public void openNetworkIsJoinedWithoutPassword() throws Exception {
		final ApScanItem guest = scan("StandInGuest");
		assertEquals("NONE", guest.encryption);
		assertEquals("OK", request(new Call() {
			public void send(IOkHttpRequestCallback cb) {
				ApcliConfigAction.connectAp(setupHost(), guest, "typed anyway", cb);
			}
		}));
		assertTrue(ask("GetCurrentWirelessConnect").contains("\"ssid\":\"" + hex("StandInGuest") + "\""));
		assertTrue(ask("getNetwork").contains("\"psk\":\"\""));
	}

	/** A speaker that does not answer gives the list's error callback, not an empty list. */
	@Test
	public void unreachableSpeakerReportsAnApListError() throws Exception {
		DeviceItem nobody = new DeviceItem();
		nobody.ip = "127.0.0.59";
		final AtomicReference<Object> result = new AtomicReference<Object>();
		DeviceSettingAction.getApList(nobody, new DeviceSettingAction.IDeviceAplistRequest() {
			public void onApListLoaded(String apList, List<ApScanItem> items) {
				result.set(items);
			}

			public void onApListError(Throwable error) {
				result.set(error);
			}
		});
		assertTrue(answer(result) instanceof Throwable);
	}

	private static String setupHost() {
		return System.getProperty("speaker.setup.host");
	}

	/** The app's AP list from the speaker in setup mode; the entry for the given network name. */
	private static ApScanItem scan(String name) {
		DeviceItem speakerInSetup = new DeviceItem();
		speakerInSetup.ip = setupHost();
		final AtomicReference<Object> result = new AtomicReference<Object>();
		DeviceSettingAction.getApList(speakerInSetup, new DeviceSettingAction.IDeviceAplistRequest() {
			public void onApListLoaded(String apList, List<ApScanItem> items) {
				result.set(items);
			}

			public void onApListError(Throwable error) {
				result.set(error);
			}
		});
		@SuppressWarnings("unchecked")
		List<ApScanItem> items = (List<ApScanItem>) answer(result);
		assertEquals(4, items.size());
		for (ApScanItem item : items) {
			if (item.ssid.equals(hex(name))) {
				return item;
			}
		}
		throw new AssertionError(name + " not in " + items);
	}

	private interface Call {
		void send(IOkHttpRequestCallback cb);
	}

	/** Runs an app request and returns the body it was answered with. */
	private static String request(Call call) {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		call.send(new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object response) {
				result.set(response);
			}

			@Override
			public void onError2(Exception e) {
				result.set(e);
			}
		});
		Object r = answer(result);
		assertTrue("answered: " + r, r instanceof OkHttpResponseItem);
		return ((OkHttpResponseItem) r).body;
	}

	/** Lets the main looper deliver the app's callbacks until one has set the result. */
	private static Object answer(AtomicReference<Object> result) {
		long end = System.currentTimeMillis() + 20000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertNotNull("no answer", result.get());
		return result.get();
	}

	/** The speaker's own state, read from its command API. */
	private static String ask(String command) throws Exception {
		try (InputStream in = new URL("http://" + HOST + ":" + PORT + "/httpapi.asp?command=" + command).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
			b.append(String.format("%02X", x & 0xff));
		}
		return b.toString();
	}
}
