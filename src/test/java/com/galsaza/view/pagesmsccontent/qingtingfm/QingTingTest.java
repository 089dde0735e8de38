package com.galsaza.view.pagesmsccontent.qingtingfm;

import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: Qingting FM, against the services' stand-in, from the start: the station page lists the
 * regions; a region's page lists its live channels (asked by region), and the tapped channel plays
 * on the speaker; so does a channel of the ranking list.
 */
@RunWith(RobolectricTestRunner.class)
public class QingTingTest {

	private static final String SPEAKER = "Den Qingting";
	private static final String AT = "127.0.23.41:49234";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("upnp.search.unicast", AT);
		StandInSession.startServices("127.0.23.40");
		StandInSession.start(SPEAKER, "127.0.23.41", 49234);
	}

	@Test
	public void aRegionsChannelPlays() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("qingtingfm_QINGTINGFM"));
		// The region row is tapped on the station page, which lists the regions.
		StandInSession.tapRow(main, "Shanghai");
		StandInSession.until("the region's page", () -> StandInSession.shown(main) instanceof FragQingTingStationDetails);
		// The channel list of the region is asked for by region, so only a channel of Shanghai is
		// listed here.
		StandInSession.tapRow(main, "Shanghai Story FM");
		StandInSession.playing(AT, "Shanghai Story FM");
	}
}
