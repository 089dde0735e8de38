package com.galsaza.view.pagesmsccontent.radionet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragGenreType;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: radio.net, against the services' stand-in, from the start: the sign-in refuses an empty
 * name, then signs in; a genre, its station's page, whose play button plays it on the speaker;
 * its search, whose tabs (Playlists too) leave later searches answered; a station played from its
 * genre's row after the app is opened again shows its loading over the screen then open.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioNetTest {

	private static final String SPEAKER = "Den radio.net";
	private static final String AT = "127.0.23.51:49235";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("upnp.search.unicast", AT);
		StandInSession.startServices("127.0.23.50");
		StandInSession.start(SPEAKER, "127.0.23.51", 49235);
	}

	@Test
	public void signInAndPlayAStation() throws Exception {
		// the user allows the location the page asks for (its local stations)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, "radio.net");
		StandInSession.until("the sign-in page", () -> StandInSession.shown(main) instanceof FragRadiodeLogin);
		View login = StandInSession.shown(main).getView();
		((EditText) login.findViewById(R.id.veditpwd)).setText("secret");
		login.findViewById(R.id.vconfirm).performClick();
		StandInSession.idle(1000);
		assertTrue("an empty name is refused", StandInSession.shown(main) instanceof FragRadiodeLogin);
		((EditText) login.findViewById(R.id.veditname)).setText("mila");
		login.findViewById(R.id.vconfirm).performClick();
		StandInSession.until("the main page", () -> StandInSession.shown(main) instanceof FragMain);
		StandInSession.tapRow(main, "Jazz");
		// the genre's page lists its one station once
		StandInSession.until("the genre's page", () -> StandInSession.shown(main) instanceof FragGenreType && StandInSession.has(main, "FIP Jazz"));
		StandInSession.idle(1000);
		AdapterView<?> list = StandInSession.page(main).findViewById(R.id.content_view);
		int rows = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows += StandInSession.texts(list.getAdapter().getView(i, null, list)).contains("FIP Jazz") ? 1 : 0;
		}
		assertEquals("FIP Jazz rows", 1, rows);
		StandInSession.tapRow(main, "FIP Jazz");
		StandInSession.until("the station's page", () -> StandInSession.shown(main) instanceof FragStationDetail);
		View station = StandInSession.shown(main).getView();
		station.findViewById(R.id.vplay).performClick();
		StandInSession.playing(AT, "FIP Jazz");

		// the station page's search: a word, then the Playlists tab, then another word
		header(station, R.id.vmore).performClick();
		StandInSession.until("the search page", () -> StandInSession.shown(main) instanceof FragSearchMain && StandInSession.page(main) != null);
		search(main, "search_Search", "jazz");
		StandInSession.until("the stations found", () -> StandInSession.has(main, "FIP Jazz"));
		StandInSession.page(main).findViewById(R.id.radio_four).performClick();
		StandInSession.idle(1000);
		search(main, "jazz", "antenne");
		StandInSession.until("a search after the Playlists tab is answered", () -> StandInSession.has(main, "Antenne Pop"));
	}

	@Test
	public void aStationPlaysOverTheScreenOpenedAgain() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MusicContentPagersActivity first = StandInSession.openMain(SPEAKER);
		playFromGenre(first, "Jazz", "FIP Jazz");
		StandInSession.playing(AT, "FIP Jazz");
		// the user leaves the app and opens it again; a station of another genre is played from its row
		first.finish();
		StandInSession.idle(3500);
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		playFromGenre(main, "Rock", "Rockland Radio");
		StandInSession.until("the loading shows over the screen opened again", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && host(ShadowDialog.getLatestDialog().getContext()) == main);
		StandInSession.playing(AT, "Rockland Radio");
	}

	/** radio.net from the menu (signed in first where it asks), the genre's page, and the play button of the station's row. */
	private static void playFromGenre(MusicContentPagersActivity main, String genre, String station) throws Exception {
		StandInSession.tapMenu(main, "radio.net");
		StandInSession.until("the sign-in or main page", () -> StandInSession.shown(main) instanceof FragRadiodeLogin || StandInSession.shown(main) instanceof FragMain);
		if (StandInSession.shown(main) instanceof FragRadiodeLogin) {
			View login = StandInSession.shown(main).getView();
			((EditText) login.findViewById(R.id.veditname)).setText("mila");
			((EditText) login.findViewById(R.id.veditpwd)).setText("secret");
			login.findViewById(R.id.vconfirm).performClick();
			StandInSession.until("the main page", () -> StandInSession.shown(main) instanceof FragMain);
		}
		StandInSession.tapRow(main, genre);
		StandInSession.until("the genre's page", () -> StandInSession.shown(main) instanceof FragGenreType && StandInSession.has(main, station));
		StandInSession.idle(1000);
		StandInSession.row(StandInSession.page(main), station).findViewById(R.id.vmore).performClick();
	}

	/** The activity that a dialog's context wraps. */
	private static Context host(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c;
	}

	/** The page's own view of the id, outside its lists (whose rows carry views of the same ids). */
	private static View header(View v, int id) {
		if (v instanceof AdapterView) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = header(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The search page's search box (showing shown), the word typed in its search bar, and its search button. */
	private static void search(MusicContentPagersActivity main, String shown, String word) throws Exception {
		StandInSession.row(StandInSession.page(main), shown).findViewById(R.id.vsearch_box).performClick();
		StandInSession.until("the search bar", () -> StandInSession.popup() != null && StandInSession.popup().findViewById(R.id.vsearch_inputer) != null);
		((EditText) StandInSession.popup().findViewById(R.id.vsearch_inputer)).setText(word);
		StandInSession.popup().findViewById(R.id.vsearch).performClick();
	}
}
