package com.baidu.duer.smartmate.duerlink.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DuerOS speaker set-up over its own access point (DuerlinkApWifiManager): the Wi-Fi request the
 * app builds after the random-number handshake is encrypted with the joined random numbers, and
 * the speaker reads the same network back out of it; the app in turn reads the speaker's answers
 * and turns away messages that are not whole DuerOS messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DuerlinkMsgTest {

	private static final byte[] KEY = "app-rnd!dev-rnd!".getBytes(StandardCharsets.US_ASCII);

	@After
	public void clearKey() {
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

	/** The speaker's answers as the set-up reads them, and messages it must turn away. */
	@Test
	public void answersAreReadAndBrokenMessagesTurnedAway() {
		byte[] version = DuerlinkMsg.getVersionRespMsg(DuerlinkMsg.CONFIG_WIFI_PROTOCOL_V3).toBytes();
		DuerlinkMsg v = DuerlinkMsg.fromBytes(version);
		assertEquals(DuerlinkMsg.MSG_TYPE_GET_WIFI_CONFIG_PROTOCOL_VERSION_RESP, v.getMsgType());
		assertArrayEquals(new byte[] {3}, v.getElementByTag((byte) 0x1).getValue());

		// A request without elements is its header alone, with its own check byte.
		DuerlinkMsg idRequest = DuerlinkMsg.fromBytes(DuerlinkMsg.getDeviceIdReqMsg().toBytes());
		assertEquals(DuerlinkMsg.MSG_TYPE_GET_DEVICE_ID_REQ, idRequest.getMsgType());

		DuerlinkMsg.setKey(KEY);
		byte[] result = DuerlinkMsg.getConfigWifiRespMsg((byte) 0).toBytes();
		assertArrayEquals(new byte[] {0}, DuerlinkMsg.fromBytes(result).getElementByTag((byte) 0x6).getValue());

		byte[] badCheck = version.clone();
		badCheck[version.length - 1] ^= 1;
		assertNull("check byte", DuerlinkMsg.fromBytes(badCheck));
		byte[] badMagic = version.clone();
		badMagic[0] ^= 1;
		badMagic[7] ^= 1; // keeps the check byte right
		assertNull("magic number", DuerlinkMsg.fromBytes(badMagic));
		assertNull("longer than its header says", DuerlinkMsg.fromBytes(Arrays.copyOf(version, version.length + 1)));
		assertNull("shorter than a header", DuerlinkMsg.fromBytes(new byte[] {(byte) 0x88, (byte) 0x99, 4, 0}));
		DuerlinkMsg.setKey("another-key-0000".getBytes(StandardCharsets.US_ASCII));
		assertNull("encrypted with another key", DuerlinkMsg.fromBytes(result));
	}
}
