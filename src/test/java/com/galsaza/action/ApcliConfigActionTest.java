package com.galsaza.action;

import static com.galsaza.app.StandInSession.await;
import static com.galsaza.app.StandInSession.get;
import static com.galsaza.app.StandInSession.hex;
import static com.galsaza.app.StandInSession.idle;
import static com.galsaza.app.StandInSession.started;
import static com.galsaza.app.StandInSession.tapRow;
import static com.galsaza.app.StandInSession.texts;
import static com.galsaza.app.StandInSession.until;
import static com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivityTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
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

import java.net.Inet4Address;
import java.net.InetAddress;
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
 * Job direct: from the main screen's add button, with a known speaker listed, the EZLink step does
 * not reach the new speaker (speaker.setup.ezlink.port names no listener), so after its timeout
 * the user takes the alternate way: the phone joins the speaker's own network (the host's part),
 * whose gateway is the speaker at speaker.setup.host; the app lists the networks the speaker sees,
 * the user picks one and types its password (a too short one first), the speaker joins; the app
 * has the phone join that network (found in the phone's scan, the host's part) with the same
 * password, finds the speaker there and closes the set-up screen. Then the rules the alternate
 * way rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApcliConfigActionTest {

	private static final String KNOWN = "Den Speaker", NEW = "Loft Speaker";
	private static final String HOST = "127.0.28.5";
	private static final int PORT = 49285;
	private static final String NETWORK = "K\u00fcche 2.4G";
	private static final String PASSWORD = "kitchen-42";
	/**
	 * A separate address, so the open-network test does not touch the speaker at HOST.
	 */
	private static final String GUEST = "127.0.28.6";

	@BeforeClass
	public static void speakers() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(KNOWN, "127.0.28.4", 49284);
		System.setProperty("start.speaker", "127.0.28.4:49284," + HOST + ":" + PORT);
		System.setProperty("speaker.setup.host", HOST);
		System.setProperty("speaker.setup.ezlink.port", "49289");
	}

	@Test
	public void addButtonSetsANewSpeakerUpThroughItsOwnNetwork() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MusicContentPagersActivity main = StandInSession.openMain(KNOWN);
		speaker.SpeakerStandIn.main(new String[] {"--name", NEW, "--host", HOST, "--port", "" + PORT, "--setup"});
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the start opened is behind; the add button's screen comes next
		}
		main.findViewById(R.id.vadd).performClick();
		ActivityController<LinkDeviceAddActivity> link = Robolectric.buildActivity(LinkDeviceAddActivity.class, started(LinkDeviceAddActivity.class)).setup();
		LinkDeviceAddActivity activity = link.get();
		// No password is typed, because the EZLink step is expected to fail anyway.
		step(activity, FragEasyLinkInputPwd.class).findViewById(R.id.veasy_link_next).performClick();
		step(activity, FragEasyLinkWPS.class).findViewById(R.id.veasy_link_next).performClick();
		// Retry and then Failed: each next button leads on toward the device Wi-Fi setting.
		step(activity, FragEasyLinkRetry.class).findViewById(R.id.veasy_link_next).performClick();
		step(activity, FragEasyLinkFailed.class).findViewById(R.id.veasy_link_next).performClick();
		step(activity, FragEasyLinkDeviceWiFiSetting.class).findViewById(R.id.btn_dev_wifi_setting).performClick();

		// In the Wi-Fi settings the phone joins the speaker's own network, and the user comes back.
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		Inet4Address phone = (Inet4Address) InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
		// (?s) lets .* cross lines, and the greedy leading .* takes the last "ssid" in the reply.
		// With no ssid at all, the whole reply comes back unchanged.
		String ap = ask("getStatusEx").replaceAll("(?s).*\"ssid\":\"([^\"]*)\".*", "$1");
		// The speaker's address is reported as the gateway, since on its own network the speaker
		// is the gateway.
		TestWAApplication.reportWifi(app, phone, ap, InetAddress.getByName(HOST).getAddress());
		// pause().resume() is the user's return from the Wi-Fi settings, with the new network
		// already reported.
		link.pause().resume();

		View networks = step(activity, FragEasyLinkConnectNetwork.class);
		until("the speaker's networks listed", () -> texts(networks).contains(NETWORK));
		// A password under 5 characters is refused and nothing is sent; the user picks again.
		String before = ask("getNetwork");
		// The short password comes first. The same dialog path runs twice, and only the second run
		// may change the speaker.
		for (String typed : new String[] {"1234", PASSWORD}) {
			tapRow(networks, NETWORK);
			Dialog password = ShadowDialog.getLatestDialog();
			((EditText) password.findViewById(R.id.upnp_psd_inputer)).setText(typed);
			password.findViewById(R.id.upnp_confirm).performClick();
			// The dialog closes on confirm even when the password is refused.
			assertTrue(!password.isShowing());
			if (typed.length() < 5) {
				// Gives a send one second to happen before checking that none did.
				idle(1000);
				assertEquals("nothing sent", before, ask("getNetwork"));
			}
		}
		// Once the speaker has joined, the reply ends in a line "OK".
		until("the speaker joins " + NETWORK, () -> ask("wlanGetConnectState").endsWith("\nOK"));
		// NETWORK contains ü, so this checks that the name arrives unchanged, compared in hex as
		// the speaker reports it.
		assertTrue(ask("GetCurrentWirelessConnect").contains("\"ssid\":\"" + hex(NETWORK) + "\""));
		assertTrue(ask("getNetwork").contains("\"psk\":\"" + PASSWORD + "\""));

		// The speaker has left its own network, which the phone then sees in its scan; the app
		// asks Android to join it with the typed password, and the phone is on it.
		ScanResult seen = new ScanResult();
		seen.SSID = NETWORK;
		// A WPA2-PSK network, so the app must join with a pre-shared key. -50 dBm puts it well
		// within reach.
		seen.capabilities = "[WPA2-PSK-CCMP][ESS]";
		seen.level = -50;
		shadowOf(wm).setScanResults(Collections.singletonList(seen));
		WifiConfiguration[] asked = new WifiConfiguration[1];
		until("the app asks to join " + NETWORK, () -> {
			for (WifiConfiguration c : wm.getConfiguredNetworks()) {
				// Android keeps a text SSID in double quotes. If more than one matches, the last
				// match wins.
				asked[0] = ("\"" + NETWORK + "\"").equals(c.SSID) ? c : asked[0];
			}
			return asked[0] != null;
		});
		// The key is quoted as well, because a quoted preSharedKey is a passphrase, not a hex key.
		assertEquals("\"" + PASSWORD + "\"", asked[0].preSharedKey);
		byte[] p = phone.getAddress();
		// A gateway at .1 on the phone's own subnet: the phone is now on NETWORK, no longer on the
		// speaker's network.
		TestWAApplication.reportWifi(app, phone, NETWORK, new byte[] {p[0], p[1], p[2], 1});
		until("set-up screen closed on the speaker found", () -> activity.isFinishing());
		assertEquals(NEW + "@" + HOST, activity.getCurrentDevice().name + "@" + activity.getCurrentDevice().ip);
	}

	/** An open network is joined with auth OPEN and no password, whatever the user typed. */
	@Test
	public void openNetworkIsJoinedWithoutPassword() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Guest Speaker", "--host", GUEST, "--port", "49286", "--setup"});
		DeviceItem speakerInSetup = new DeviceItem();
		speakerInSetup.ip = GUEST;
		AtomicReference<Object> list = new AtomicReference<Object>();
		DeviceSettingAction.getApList(speakerInSetup, new DeviceSettingAction.IDeviceAplistRequest() {
			public void onApListLoaded(String apList, List<ApScanItem> items) {
				list.set(items);
			}

			public void onApListError(Throwable error) {
				list.set(error);
			}
		});
		ApScanItem guest = null;
		// r -> true takes the first result, list or error. An error fails the cast with
		// ClassCastException.
		for (Object item : (List<?>) await(list, r -> true)) {
			// ssid is compared in hex, as the speaker lists it. If StandInGuest is missing, guest
			// stays null and the assert below throws NullPointerException.
			guest = ((ApScanItem) item).ssid.equals(hex("StandInGuest")) ? (ApScanItem) item : guest;
		}
		assertEquals("NONE", guest.encryption);
		AtomicReference<Object> joined = new AtomicReference<Object>();
		// A password is given on purpose, because for an open network it must be dropped.
		ApcliConfigAction.connectAp(GUEST, guest, "typed anyway", new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object response) {
				joined.set(response);
			}

			@Override
			public void onError2(Exception e) {
				joined.set(e);
			}
		});
		assertEquals("OK", ((OkHttpResponseItem) await(joined, r -> true)).body);
		String speaker = "http://" + GUEST + ":49286/httpapi.asp?command=";
		assertTrue(get(speaker + "GetCurrentWirelessConnect", null).contains("\"ssid\":\"" + hex("StandInGuest") + "\""));
		// An empty psk shows that the typed text was not sent.
		assertTrue(get(speaker + "getNetwork", null).contains("\"psk\":\"\""));
	}

	/** A speaker that does not answer gives the list's error callback, not an empty list. */
	@Test
	public void unreachableSpeakerReportsAnApListError() throws Exception {
		DeviceItem nobody = new DeviceItem();
		nobody.ip = "127.0.28.9";
		AtomicReference<Object> result = new AtomicReference<Object>();
		DeviceSettingAction.getApList(nobody, new DeviceSettingAction.IDeviceAplistRequest() {
			public void onApListLoaded(String apList, List<ApScanItem> items) {
				result.set(items);
			}

			public void onApListError(Throwable error) {
				result.set(error);
			}
		});
		// Only an error passes; a list, even an empty one, does not satisfy the check.
		await(result, r -> r instanceof Throwable);
	}

	/** The new speaker's own state, read from its command API. */
	private static String ask(String command) {
		try {
			return get("http://" + HOST + ":" + PORT + "/httpapi.asp?command=" + command, null);
		} catch (Exception e) {
			// Checked failures become unchecked, so a speaker that stops answering fails the test
			// at once.
			throw new IllegalStateException(e);
		}
	}
}
