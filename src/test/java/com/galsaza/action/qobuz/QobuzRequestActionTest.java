package com.galsaza.action.qobuz;

import static com.galsaza.app.StandInSession.has;
import static com.galsaza.app.StandInSession.page;
import static com.galsaza.app.StandInSession.popup;
import static com.galsaza.app.StandInSession.shown;
import static com.galsaza.app.StandInSession.texts;
import static com.galsaza.app.StandInSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzLogin;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzMainContent;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;
import com.galsaza.view.pagesmsccontent.qobuz.options.search.FragQobuzSearchMain;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Qobuz from the start, as a user goes: the main menu's Qobuz row, the sign-in page, then the
 * main page (its new releases, its slide menu). Each job ends on the stand-ins: the speaker plays
 * the tapped track, the service keeps the favourite, the search lists what matches.
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzRequestActionTest {

	private static final String SPEAKER = "Qobuz Den";
	private static final String AT = "127.0.22.2:49720";

	@BeforeClass
	public static void startStandIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.22.1");
		StandInSession.start(SPEAKER, "127.0.22.2", 49720);
	}

	/** Qobuz's main page again (its menu row), then its slide menu's row. */
	private static void slideMenu(FragmentActivity main, String row) throws Exception {
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("content_Qobuz"));
		until("Qobuz's main page", () -> shown(main) instanceof FragQobuzMainContent && page(main) != null);
		page(main).findViewById(R.id.viv_slidemenu).performClick();
		StandInSession.tapRow(page(main).findViewById(R.id.vcombox_list), row);
	}

	/**
	 * The jobs in one run from the start (the app's statics outlive a second start in one JVM):
	 * browse (a new release: its tracks; its preset button, on an album id with letters, opens the
	 * speaker's preset keys), play (a tap on a track row plays it), favourite (the row's
	 * more button, Add to Favorites: the service keeps it, Favorites' Tracks tab lists it),
	 * search (the slide menu's Search, an empty word refused, then a word: the tracks whose titles
	 * hold it), and the Playlists tab (each playlist's name and owner).
	 */
	@Test
	public void browsePlayFavouriteSearch() throws Exception {
		FragmentActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("content_Qobuz"));
		until("the sign-in page", () -> shown(main) instanceof FragQobuzLogin);
		((EditText) page(main).findViewById(R.id.veditname)).setText("quinn");
		((EditText) page(main).findViewById(R.id.veditpwd)).setText("pw-quinn");
		page(main).findViewById(R.id.vconfirm).performClick();
		until("the new releases", () -> shown(main) instanceof FragQobuzMainContent && has(main, "Blue Harbour"));
		assertTrue("the slide menu names the account's email", has(main, "quinn@standin.invalid"));

		StandInSession.tapRow(page(main), "Blue Harbour");
		until("Blue Harbour's tracks", () -> has(main, "Harbour Lights") && has(main, "Slow Tide"));
		assertFalse(has(main, "Morning Song"));
		page(main).findViewById(R.id.vpreset).performClick();
		until("the speaker's preset keys for the album", () -> popup() != null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		StandInSession.tapRow(page(main), "Slow Tide");
		StandInSession.playing(AT, "Slow Tide");
		StandInSession.tapRow(page(main), "Harbour Lights");
		StandInSession.playing(AT, "Harbour Lights");

		StandInSession.row(page(main), "Slow Tide").findViewById(R.id.vmore).performClick();
		until("the track's options", () -> popup() != null && texts(popup()).contains("qobuz_Add_to_Favorites"));
		StandInSession.tapRow(popup(), "qobuz_Add_to_Favorites");
		String token = QobuzSharedPreference.getInstance().getUserInfo().userAuthToken;
		String kept = System.getProperty("qobuz.base") + "/api.json/0.2/favorite/getUserFavorites?type=tracks&user_auth_token=" + token;
		until("Slow Tide among the favourite tracks", () -> answer(kept).contains("\"title\":\"Slow Tide\""));
		assertFalse(answer(kept).contains("Harbour Lights"));
		slideMenu(main, "qobuz_Favorites");
		until("the favourites page", () -> shown(main) instanceof FragQobuzFavorites);
		page(main).findViewById(R.id.radio_two).performClick();
		until("its Tracks tab", () -> has(main, "Slow Tide"));

		slideMenu(main, "qobuz_Search");
		until("the search page", () -> shown(main) instanceof FragQobuzSearchMain && has(main, "search_Search"));
		StandInSession.tapRow(page(main), "search_Search");
		until("the search bar", () -> popup() != null && popup().findViewById(R.id.vsearch_inputer) != null);
		popup().findViewById(R.id.vsearch).performClick();
		assertEquals("search_Please_enter_a_key", String.valueOf(ShadowToast.getTextOfLatestToast()));
		((EditText) popup().findViewById(R.id.vsearch_inputer)).setText("song");
		popup().findViewById(R.id.vsearch).performClick();
		until("the tracks found", () -> has(main, "Evening Song") && has(main, "Morning Song"));
		assertFalse(has(main, "Paper Boats"));

		// the main page's Playlists tab: each featured playlist by its name and its owner's
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("content_Qobuz"));
		until("Qobuz's main page", () -> shown(main) instanceof FragQobuzMainContent && page(main) != null);
		page(main).findViewById(R.id.radio_two).performClick();
		until("the featured playlists", () -> has(main, "Calm Evenings") && has(main, "By Qobuz"));
	}

	private static String answer(String url) {
		try {
			return StandInSession.get(url, null);
		} catch (Exception e) {
			return e.toString();
		}
	}
}
