package com.galsaza.view.pagesmsccontent.pandora;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: Pandora, through the speaker stand-in, from the start: the menu row opens the sign-in page,
 * which refuses an empty password and then signs in; the account's stations are listed and the
 * tapped one (the last row) plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraTest {

	private static final String SPEAKER = "Den Pandora";
	private static final String AT = "127.0.23.31:49233";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		// Search goes straight to the speaker's address.
		System.setProperty("upnp.search.unicast", AT);
		StandInSession.startServices("127.0.23.30");
		StandInSession.start(SPEAKER, "127.0.23.31", 49233);
	}

	@Test
	public void signInAndPlayTheTappedStation() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, "Pandora");
		StandInSession.until("the sign-in page", () -> StandInSession.shown(main) instanceof FragTabPandoraLogin);
		View login = StandInSession.shown(main).getView();
		((EditText) login.findViewById(R.id.vpandora_name)).setText("kim@example.org");
		login.findViewById(R.id.vpandora_login).performClick();
		// A second to act; the refusal is proven by still being on the sign-in page after it.
		StandInSession.idle(1000);
		// The same login view is used again below; it is still the shown page.
		assertTrue("an empty password is refused", StandInSession.shown(main) instanceof FragTabPandoraLogin);
		((EditText) login.findViewById(R.id.vpandora_pwd)).setText("tune42");
		login.findViewById(R.id.vpandora_login).performClick();
		StandInSession.until("the stations", () -> StandInSession.shown(main) instanceof FragTabPandoraContent
				&& StandInSession.texts(StandInSession.shown(main).getView()).contains("Indie Rock Radio"));
		StandInSession.tapRow(StandInSession.shown(main).getView(), "Indie Rock Radio");
		StandInSession.playing(AT, "Indie Rock Radio");
	}
}
