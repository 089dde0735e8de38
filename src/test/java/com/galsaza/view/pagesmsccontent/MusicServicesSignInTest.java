package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzLogin;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzMainContent;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalLogin;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in to the music services from the start: the menu built from the speaker's sources
 * offers each service; a tap opens its sign-in page (the speaker tells that nobody is signed in),
 * which refuses an empty password and signs in through the speaker with one, and the service's
 * main page follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServicesSignInTest {

	private static final String SPEAKER = "Music Den";

	/**
	 * A speaker of each test's own: the app keeps the speaker that the user last picked (and the
	 * speaker its sign-in), so each test starts, as a new user does, with a speaker of its own.
	 */
	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.21.1");
		// Four speakers, numbered 1 to 4 as signIn's first argument. Each test needs a number no
		// other test uses.
		StandInSession.start(SPEAKER, 4, "127.0.21.", 19, 49720);
	}

	/**
	 * From the start with speaker n: the menu row, the sign-in page; an empty password (the page stays), then
	 * one; returns the service's main page.
	 */
	private static View signIn(int speaker, String row, Class<?> login, int userField, int passwordField, Class<?> home) throws Exception {
		final MusicContentPagersActivity main = StandInSession.openMain(SPEAKER + " " + speaker);
		StandInSession.tapMenu(main, row);
		// The sign-in fragment can be shown before its view exists, so both are polled.
		StandInSession.until("the sign-in page", () -> login.isInstance(StandInSession.shown(main)) && StandInSession.shown(main).getView() != null);
		View page = StandInSession.shown(main).getView();
		((EditText) page.findViewById(userField)).setText("tina");
		page.findViewById(R.id.vconfirm).performClick();
		// A fixed wait, since a refusal is something not happening. Still being on the sign-in
		// page afterwards is the refusal.
		StandInSession.idle(1000);
		assertTrue("an empty password is refused: " + StandInSession.shown(main), login.isInstance(StandInSession.shown(main)));
		((EditText) page.findViewById(passwordField)).setText("secret");
		// The same page view is reused, as the refusal left the sign-in page in place.
		page.findViewById(R.id.vconfirm).performClick();
		StandInSession.until(row + "'s main page", () -> home.isInstance(StandInSession.shown(main)) && StandInSession.shown(main).getView() != null);
		return StandInSession.shown(main).getView();
	}

	@Test
	public void tidal() throws Exception {
		View home = signIn(1, "TIDAL", FragTiDalLogin.class, R.id.veditname, R.id.veditpwd, FragTiDalMain.class);
		// The main page must show the user name typed on the sign-in page.
		StandInSession.until("the main page names the user", () -> StandInSession.texts(home).contains("tina"));
	}

	@Test
	public void napster() throws Exception {
		// The Napster row leads to the Rhapsody sign-in and main fragments.
		View home = signIn(2, "Napster", FragRhapsodyLogin.class, R.id.et_username, R.id.et_passwd, FragRhapsodyMainContent.class);
		StandInSession.until("the main page names the user", () -> StandInSession.texts(home).contains("tina"));
	}

	@Test
	public void qobuz() throws Exception {
		// Qobuz and Deezer rows are matched by resolved skin strings, TIDAL and Napster by literal
		// text.
		signIn(3, SkinResourcesUtils.resolveString("content_Qobuz"), FragQobuzLogin.class, R.id.veditname, R.id.veditpwd, FragQobuzMainContent.class);
	}

	@Test
	public void deezer() throws Exception {
		signIn(4, SkinResourcesUtils.resolveString("Deezer"), FragDeezerLogin.class, R.id.et_username, R.id.et_passwd, FragDeezerMainContent.class);
	}
}
