package com.galsaza.model.menuslide;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu offers Alexa, Tencent TVS and DuerOS for a speaker whose status reports their
 * versions, and none of them for a speaker that reports none (stand-in option --no-assistants).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSlideInstallerTest {

	@BeforeClass
	public static void startSpeakers() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		speaker.SpeakerStandIn.main(new String[] {"--name", "Quiet Den", "--host", "127.0.27.72", "--port", "49342", "--no-assistants"});
		StandInSession.start("Voice Den", "127.0.27.73", 49343);
		// This is set after both speakers have started. It names both, comma-separated, as
		// host:port.
		System.setProperty("start.speaker", "127.0.27.72:49342,127.0.27.73:49343");
	}

	@Test
	public void assistantsReportedBySpeakerAreOffered() throws Exception {
		// These are resolved through the skin resources so that they match the labels the menu
		// shows.
		String[] assistants = {SkinResourcesUtils.resolveString("Amazon Alexa"), SkinResourcesUtils.resolveString("tvs_tencent_title"),
				SkinResourcesUtils.resolveString("dueros_voice")};
		MusicContentPagersActivity main = StandInSession.openMain("Quiet Den");
		View root = main.getWindow().getDecorView();
		// Without this wait, the absence checks below could pass only because the menu had not
		// filled yet.
		StandInSession.idle(1000);
		Set<String> quiet = StandInSession.texts(root);
		for (String a : assistants) {
			assertFalse(a + " offered for Quiet Den: " + quiet, quiet.contains(a));
		}
		// A tap on a device row's vsong_album makes that speaker the current one.
		MainScreen.row(main, "Voice Den").findViewById(R.id.vsong_album).performClick();
		StandInSession.until("Voice Den is current", () -> "Voice Den".equals(WAApplication.instance.currentDevice.name));
		// This polls because the menu changes only after the app has read the new speaker's
		// status.
		StandInSession.until("the assistants offered for Voice Den", () -> {
			Set<String> voice = StandInSession.texts(root);
			return voice.contains(assistants[0]) && voice.contains(assistants[1]) && voice.contains(assistants[2]);
		});
	}
}
