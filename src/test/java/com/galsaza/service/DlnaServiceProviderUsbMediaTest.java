package com.galsaza.service;

import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job usb+tf, from the app's start: a speaker stand-in with a USB disk and a TF card (--usb --tf)
 * reports the card; My Music shows its TF Card row, which lists the card's tracks
 * (DlnaServiceProvider's USB disk queue), and a tapped track plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaServiceProviderUsbMediaTest {

	private static final String SPEAKER = "H4 Cellar TF";
	private static final String AT = "127.0.24.6:49646";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		speaker.SpeakerStandIn.main(new String[] {"--name", SPEAKER, "--host", "127.0.24.6", "--port", "49646", "--usb", "--tf"});
		System.setProperty("start.speaker", AT);
	}

	@Test
	public void theTfCardRowListsAndPlaysTheCardsTracks() throws Exception {
		final MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("mymusic_My_Music"));
		// The label is resolved through the skin resources, as the My Music list shows it.
		final String tf = SkinResourcesUtils.resolveString("mymusic_TF_Card");
		StandInSession.tapRow(main, tf);
		StandInSession.tapRow(main, "USB track 4");
		// Playback is checked on the speaker at host:port, not by its name.
		StandInSession.playing(AT, "USB track 4");
	}
}
