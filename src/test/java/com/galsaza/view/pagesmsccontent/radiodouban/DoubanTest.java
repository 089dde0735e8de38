package com.galsaza.view.pagesmsccontent.radiodouban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: Douban FM, through the speaker stand-in, from the start: the menu row opens the sign-in
 * page, which refuses an empty password and then signs in; the channel page groups the account's
 * channels, and a tapped channel cover plays that channel on the speaker and then shows the beat.
 */
@RunWith(RobolectricTestRunner.class)
public class DoubanTest {

	private static final String SPEAKER = "Den Douban";
	private static final String AT = "127.0.23.11:49231";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		// Must match the speaker's address and port started below.
		System.setProperty("upnp.search.unicast", AT);
		StandInSession.startServices("127.0.23.10");
		StandInSession.start(SPEAKER, "127.0.23.11", 49231);
	}

	@Test
	public void signInAndPlayATappedChannel() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("content_DOUBAN"));
		StandInSession.until("the sign-in page", () -> StandInSession.shown(main) instanceof FragTabDoubanLogin);
		View login = StandInSession.shown(main).getView();
		((EditText) login.findViewById(R.id.vdouban_login_edit_name)).setText("wei@example.org");
		login.findViewById(R.id.vdouban_login_confirm).performClick();
		// A fixed wait rather than until: the check is that the page stays put, and there is no
		// moment to wait for.
		StandInSession.idle(1000);
		// Only the name was filled in, so the sign-in page must still be shown.
		assertTrue("an empty password is refused", StandInSession.shown(main) instanceof FragTabDoubanLogin);
		((EditText) login.findViewById(R.id.vdouban_login_edit_pwd)).setText("fm2024");
		login.findViewById(R.id.vdouban_login_confirm).performClick();
		// Waits for the channel name as well as the page, so the row looked up below exists.
		StandInSession.until("the channels", () -> StandInSession.shown(main) instanceof FragTabDoubanAppChls
				&& StandInSession.texts(StandInSession.shown(main).getView()).contains("Jazz Channel"));
		// a channel is a cover in its group's grid
		View group = StandInSession.row(StandInSession.shown(main).getView().findViewById(R.id.vlist), "Jazz Channel");
		// The group row and the cover inside it both show the channel's name.
		StandInSession.row(group.findViewById(R.id.vgrid), "Jazz Channel").findViewById(R.id.vcover).performClick();
		// Checks that the speaker at AT is playing the tapped channel.
		StandInSession.playing(AT, "Jazz Channel");
		// the speaker's track metadata names the playing station: its cover shows the beat
		WAApplication.instance.currentDevice.deviceInfoExt.updateAlbumInfo("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:song=\"urn:standin:song\"><item id=\"5\">"
				+ "<dc:title>Jazz Channel 1</dc:title><song:id>51</song:id><song:like>0</song:like></item></DIDL-Lite>");
		// The row is looked up again after the metadata update, so the check reads the row as it
		// is now.
		View cover = StandInSession.row(group.findViewById(R.id.vgrid), "Jazz Channel");
		assertEquals(View.VISIBLE, cover.findViewById(R.id.vbeat).getVisibility());
	}
}
