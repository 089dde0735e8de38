package com.galsaza.view.pagesmsccontent.mymusic;

import android.view.View;

import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job usb, from the app's start: with a disk in the speaker stand-in (--usb), My Music
 * (FragTabMyMusicBar) shows the USB row with the disk's track count once the speaker reports the
 * disk; the row opens the disk's tracks, and a tapped track plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class FragTabMyMusicBarTest {

	private static final String SPEAKER = "H4 Attic USB";
	private static final String AT = "127.0.24.5:49645";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		// The speaker with its disk is started directly, with no services, and before
		// start.speaker points the app at it.
		speaker.SpeakerStandIn.main(new String[] {"--name", SPEAKER, "--host", "127.0.24.5", "--port", "49645", "--usb"});
		System.setProperty("start.speaker", AT);
	}

	@Test
	public void theUsbRowListsAndPlaysTheDisksTracks() throws Exception {
		final MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("mymusic_My_Music"));
		final String usb = SkinResourcesUtils.resolveString("mymusic_USB_Disk");
		StandInSession.until("My Music shows the USB row with its 4 tracks",
				() -> StandInSession.texts(page(main)).contains(usb) && StandInSession.texts(page(main)).contains("4" + SkinResourcesUtils.resolveString("mymusic__Songs")));
		StandInSession.tapRow(page(main), usb);
		StandInSession.until("the disk's tracks are listed", () -> StandInSession.texts(page(main)).contains("USB track 3"));
		StandInSession.tapRow(page(main), "USB track 3");
		StandInSession.playing(AT, "USB track 3");
	}

	/**
	 * The shown page is read again on each call, since every tap changes it.
	 */
	private static View page(MusicContentPagersActivity main) {
		return StandInSession.shown(main).getView();
	}
}
