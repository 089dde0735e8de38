package com.bravevan.library.smartlinkver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.MessageResponse;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Setting a new speaker up on Wi-Fi, the EZLink flow: the app's EasylinkConnector sends the
 * phone's Wi-Fi name and the typed password (through EZLink, to the address and port the settings
 * speaker.setup.host and speaker.setup.ezlink.port name); the speaker in setup mode joins that
 * network and announces itself, and the connector reports where it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasylinkConnectorTest {

	private static final String HOST = "127.0.0.52";
	private static final int PORT = 49610;
	private static final String UUID = "0f0e0d0c-0000-4000-8000-000000049610";

	@BeforeClass
	public static void startSpeakerInSetupMode() throws Exception {
		System.setProperty("speaker.setup.host", HOST);
		System.setProperty("speaker.setup.ezlink.port", "" + PORT);
		speaker.SpeakerStandIn.main(new String[] {"--name", "New Speaker", "--uuid", UUID, "--host", HOST, "--port", "" + PORT, "--setup"});
	}

	@Test
	public void speakerGetsTheWifiNameAndPasswordAndTheConnectorFindsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home Net"); // reported as "\"Home Net\"", as Android does
		shadowOf(wm).setConnectionInfo(info);

		final AtomicReference<Map<String, Object>> found = new AtomicReference<Map<String, Object>>();
		final CountDownLatch done = new CountDownLatch(1);
		EasylinkConnector connector = new EasylinkConnector(app);
		connector.setProvisionCallback(new IProvisionCallback() {
			public void onProvisionDone(Map<String, Object> deviceInfo) {
				found.set(deviceInfo);
				done.countDown();
			}

			public void onProvisionError(String errorMessage) {
				done.countDown();
			}
		});
		try {
			connector.startEasyLink("pa:ss=word");
			assertTrue("the speaker announced itself", done.await(30, TimeUnit.SECONDS));
		} finally {
			connector.stopAll();
		}
		assertNotNull(found.get());
		assertEquals(HOST, found.get().get("IP"));
		assertEquals(UUID, found.get().get("UUID"));
		assertEquals("OK", ask("wlanGetConnectState"));
		assertTrue(ask("GetCurrentWirelessConnect").contains("\"ssid\":\"" + hex("Home Net") + "\""));
		assertTrue(ask("getNetwork").contains("\"psk\":\"pa:ss=word\""));
	}

	/**
	 * The connector's reading of an announcement: only EASYLINK: 1 with a LOCATION counts, and an
	 * ALIBABA product also needs MES.
	 */
	@Test
	public void announcementsWithoutEasylinkOneOrLocationAreIgnored() {
		String location = "LOCATION: http://192.168.1.20:49152/description.xml\r\n";
		String usn = "USN: uuid:abcd-1234::upnp:rootdevice\r\n";
		EasylinkConnector.productType = ProductType.LOCAL_TESTER;
		Map<String, Object> ok = MessageResponse.parse("EASYLINK: 1\r\n" + location + usn);
		assertEquals("192.168.1.20", ok.get("IP"));
		assertEquals("abcd-1234", ok.get("UUID"));
		assertNull(MessageResponse.parse("EASYLINK: 0\r\n" + location + usn));
		assertNull(MessageResponse.parse("EASYLINK: 1\r\n" + usn));

		EasylinkConnector.productType = ProductType.ALIBABA;
		assertNull(MessageResponse.parse("EASYLINK: 1\r\n" + location));
		assertEquals("key", MessageResponse.parse("EASYLINK: 1\r\n" + location + "MES: key\r\n").get("MES"));
	}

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
