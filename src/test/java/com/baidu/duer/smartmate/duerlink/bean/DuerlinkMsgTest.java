package com.baidu.duer.smartmate.duerlink.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DuerOS speaker set-up over its own access point (DuerlinkApWifiManager): the Wi-Fi request the
 * app builds after the random-number handshake is encrypted with the joined random numbers, and
 * the speaker reads the same network back out of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DuerlinkMsgTest {

	/**
	 * 16 ASCII bytes: two 8-byte random numbers joined, as the handshake gives them.
	 */
	private static final byte[] KEY = "app-rnd!dev-rnd!".getBytes(StandardCharsets.US_ASCII);

	@After
	public void clearKey() {
		// The key is static, so it is cleared to keep it out of other tests.
		DuerlinkMsg.setKey(null);
	}

	private static String text(DuerlinkMsg msg, byte tag) {
		return new String(msg.getElementByTag(tag).getValue(), StandardCharsets.UTF_8);
	}

	/** The encrypted Wi-Fi request, written as the set-up writes it (logged first, then sent), decodes to the network given. */
	@Test
	public void wifiRequestEncryptedWithTheHandshakeKeyCarriesTheNetwork() {
		DuerlinkMsg.setKey(KEY);
		DuerlinkMsg request = DuerlinkMsg.getConfigWifiReqMsg("Home Net", "pa55word", "bduss-token");
		// toBytes is called twice, as the set-up calls it, and must give the same bytes each time.
		byte[] logged = request.toBytes();
		byte[] sent = request.toBytes();
		assertArrayEquals("the bytes logged are the bytes sent", logged, sent);

		DuerlinkMsg read = DuerlinkMsg.fromBytes(sent);
		assertNotNull(read);
		assertEquals(DuerlinkMsg.MSG_TYPE_CONFIG_WIFI_REQ, read.getMsgType());
		assertEquals("Home Net", text(read, DuerlinkMsgElement.TAG_SSID));
		assertEquals("pa55word", text(read, DuerlinkMsgElement.TAG_WIFI_PASSWORD));
		assertEquals("bduss-token", text(read, DuerlinkMsgElement.TAG_BDUSS));
		assertEquals(4, read.getElements().size()); // ssid, password, bduss, udp server ip
	}
}
