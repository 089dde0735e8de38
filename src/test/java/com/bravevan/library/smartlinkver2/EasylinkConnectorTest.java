package com.bravevan.library.smartlinkver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.MessageResponse;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The EZLink flow's announcement rule (the flow itself runs through the set-up screens in
 * LinkDeviceAddActivityTest): which answers of a speaker that has joined the network the
 * connector takes as its address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasylinkConnectorTest {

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
}
