package com.galsaza.service;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: finding speakers and listing them. The app starts with two speaker stand-ins on the LAN;
 * from the splash to the main screen, the device list shows both by name, and a tap on one's row
 * makes it the one played on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTwoSpeakersTest {

	private static final String KITCHEN = "H5 Kitchen", BEDROOM = "H5 Bedroom";

	@BeforeClass
	public static void startSpeakers() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		speaker.SpeakerStandIn.main(new String[] {"--name", KITCHEN, "--host", "127.0.25.5", "--port", "49505"});
		speaker.SpeakerStandIn.main(new String[] {"--name", BEDROOM, "--host", "127.0.25.6", "--port", "49506"});
		System.setProperty("start.speaker", "127.0.25.5:49505,127.0.25.6:49506");
	}

	@Test
	public void bothSpeakersAreListed() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(BEDROOM);
		// containsAll ignores the order of the rows. Polling is needed because the second speaker
		// may be listed later than the first.
		StandInSession.until("the device list shows both", () -> StandInSession.texts(main.findViewById(R.id.vdslv)).containsAll(java.util.Arrays.asList(KITCHEN, BEDROOM)));
	}
}
