package com.bravevan.library.smartlinkver2;

import static com.galsaza.app.StandInSession.get;
import static com.galsaza.app.StandInSession.started;
import static com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivityTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.MessageResponse;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkWPS;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job ezlink-add (and wps-step, which it passes): from the main screen's add button, with a known
 * speaker listed, a new speaker in setup mode gets the phone's network "Home" and the typed
 * password by EZLink, joins and is listed. Then the rule the connector reads a joined speaker's
 * announcement by.
 */
@RunWith(RobolectricTestRunner.class)
public class EasylinkConnectorTest {

	/**
	 * The password has a non-ASCII character and a '#' so the check shows it reaches the speaker
	 * unchanged.
	 */
	private static final String KNOWN = "Kitchen Speaker", NEW = "Attic Speaker", PASSWORD = "Dachb\u00f6den#77";
	private static final String NEW_HOST = "127.0.28.2";
	private static final int NEW_PORT = 49282;

	@BeforeClass
	public static void speakers() throws Exception {
		// Set before StandInSession.start, so the session starts with multicast search off.
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(KNOWN, "127.0.28.1", 49281);
		// The new speaker's pair is the set-up host and EZLink port, so the speaker that takes the
		// EZLink message is the one listed.
		System.setProperty("start.speaker", "127.0.28.1:49281," + NEW_HOST + ":" + NEW_PORT);
		System.setProperty("speaker.setup.host", NEW_HOST);
		System.setProperty("speaker.setup.ezlink.port", "" + NEW_PORT);
	}

	@Test
	public void addButtonSetsANewSpeakerUpByEzlink() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(KNOWN);
		speaker.SpeakerStandIn.main(new String[] {"--name", NEW, "--host", NEW_HOST, "--port", "" + NEW_PORT, "--setup"});
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the start opened is behind; the add button's screen comes next
		}
		main.findViewById(R.id.vadd).performClick();
		LinkDeviceAddActivity link = Robolectric.buildActivity(LinkDeviceAddActivity.class, started(LinkDeviceAddActivity.class)).setup().get();

		View pwd = step(link, FragEasyLinkInputPwd.class);
		((EditText) pwd.findViewById(R.id.edit_router_pwd)).setText(PASSWORD);
		pwd.findViewById(R.id.veasy_link_next).performClick();
		step(link, FragEasyLinkWPS.class).findViewById(R.id.veasy_link_next).performClick();

		step(link, FragEasyLinkSuccess.class).findViewById(R.id.veasy_link_next).performClick();
		String speaker = "http://" + NEW_HOST + ":" + NEW_PORT + "/httpapi.asp?command=";
		// The speaker reports the SSID as hex of its bytes; this is the phone's network "Home".
		assertTrue(get(speaker + "GetCurrentWirelessConnect", null).contains("\"ssid\":\"486F6D65\""));
		// The password comes back exactly as typed, ö and # included.
		assertTrue(get(speaker + "getNetwork", null).contains("\"psk\":\"" + PASSWORD + "\""));
		assertEquals(NEW + "@" + NEW_HOST, link.getCurrentDevice().name + "@" + link.getCurrentDevice().ip);
		assertTrue("Finish closes the set-up screen", link.isFinishing());
		// The new speaker must also appear in the main screen's list.
		MainScreen.row(main, NEW);
	}

	/**
	 * The connector's reading of an announcement: only EASYLINK: 1 with a LOCATION counts, and an
	 * ALIBABA product also needs MES.
	 */
	@Test
	@Config(application = Application.class)
	public void announcementsWithoutEasylinkOneOrLocationAreIgnored() {
		String location = "LOCATION: http://192.168.1.20:49152/description.xml\r\n";
		String usn = "USN: uuid:abcd-1234::upnp:rootdevice\r\n";
		// productType is static and decides whether MES is required, so it is set before each
		// group of parses.
		EasylinkConnector.productType = ProductType.LOCAL_TESTER;
		Map<String, Object> ok = MessageResponse.parse("EASYLINK: 1\r\n" + location + usn);
		// IP is the host of the LOCATION URL, and UUID is the USN text between "uuid:" and "::".
		assertEquals("192.168.1.20", ok.get("IP"));
		assertEquals("abcd-1234", ok.get("UUID"));
		// EASYLINK other than 1, or a missing LOCATION, gives null rather than an empty map.
		assertNull(MessageResponse.parse("EASYLINK: 0\r\n" + location + usn));
		assertNull(MessageResponse.parse("EASYLINK: 1\r\n" + usn));

		EasylinkConnector.productType = ProductType.ALIBABA;
		// For ALIBABA, a reply without MES is rejected even with EASYLINK 1 and a LOCATION.
		assertNull(MessageResponse.parse("EASYLINK: 1\r\n" + location));
		assertEquals("key", MessageResponse.parse("EASYLINK: 1\r\n" + location + "MES: key\r\n").get("MES"));
	}
}
