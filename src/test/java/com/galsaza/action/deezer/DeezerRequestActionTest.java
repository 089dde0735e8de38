package com.galsaza.action.deezer;

import static com.galsaza.app.StandInSession.has;
import static com.galsaza.app.StandInSession.page;
import static com.galsaza.app.StandInSession.popup;
import static com.galsaza.app.StandInSession.shown;
import static com.galsaza.app.StandInSession.texts;
import static com.galsaza.app.StandInSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;
import com.zalsabex.SkinResourcesUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Deezer from the start, as a user goes: the main menu's Deezer row, the sign-in page, then the
 * main page's rows (Genres, Pop; the search button). Each job ends on the stand-ins: the speaker
 * plays the tapped track, the service keeps the favourite, the search lists what matches.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerRequestActionTest {

	private static final String SPEAKER = "Deezer Den";
	private static final String AT = "127.0.22.4:49721";

	@BeforeClass
	public static void startStandIns() throws Exception {
		// Multicast search is off; the speaker is reached at the address it is started on.
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.22.3");
		StandInSession.start(SPEAKER, "127.0.22.4", 49721);
	}

	/** From the start to Deezer's main page: the menu row, then the sign-in page with a user and a password. */
	private static FragmentActivity signedIn() throws Exception {
		FragmentActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("Deezer"));
		until("the sign-in page", () -> shown(main) instanceof FragDeezerLogin);
		((EditText) page(main).findViewById(R.id.et_username)).setText("dora");
		((EditText) page(main).findViewById(R.id.et_passwd)).setText("pw-dora");
		page(main).findViewById(R.id.vconfirm).performClick();
		// The main page counts as loaded only once its Genres row shows.
		until("Deezer's main page", () -> shown(main) instanceof FragDeezerMainContent && has(main, "Genres"));
		return main;
	}

	/**
	 * The jobs in one run from the start (the app's statics outlive a second start in one JVM):
	 * browse (Genres, the Pop tile: its tracks), play (a tap on a track row plays it), favourite (the
	 * row's more button, Add to Favorites: the service keeps it) and search (the search button, an
	 * empty word refused, then a word: the tracks whose titles hold it).
	 */
	@Test
	public void browsePlayFavouriteSearch() throws Exception {
		FragmentActivity main = signedIn();
		StandInSession.tapRow(page(main), "Genres");
		until("the genres", () -> has(main, "Pop"));
		StandInSession.tapRow(page(main), "Pop");
		until("Pop's tracks", () -> has(main, "Paper Boats") && has(main, "Long Way North"));
		// Harbour Lights is not a Pop track, so this proves the list is Pop's alone.
		assertFalse(has(main, "Harbour Lights"));

		StandInSession.tapRow(page(main), "Paper Boats");
		StandInSession.playing(AT, "Paper Boats");
		// A second tapped track must replace the first on the speaker.
		StandInSession.tapRow(page(main), "Long Way North");
		StandInSession.playing(AT, "Long Way North");

		StandInSession.row(page(main), "Paper Boats").findViewById(R.id.item_more).performClick();
		// The row is matched by its raw key, as the popup shows it here.
		until("the track's options", () -> popup() != null && texts(popup()).contains("deezer_Add_to_Favorites"));
		StandInSession.tapRow(popup(), "deezer_Add_to_Favorites");
		DeezerUserInfoItem user = DeezerSharedPreference.getInstance().getCurrentUserInfo();
		until("Paper Boats among the favourite tracks", () -> library(user).contains("\"title\":\"Paper Boats\""));
		// Only the tapped track is kept; Long Way North was played but never favourited.
		assertFalse(library(user).contains("Long Way North"));

		// The Deezer menu row returns from the Pop list to the main page, where the search button
		// is.
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("Deezer"));
		until("Deezer's main page", () -> shown(main) instanceof FragDeezerMainContent && has(main, "Genres"));
		page(main).findViewById(R.id.vmore).performClick();
		until("the search page", () -> page(main) != null && page(main).findViewById(R.id.search_head) != null);
		page(main).findViewById(R.id.search_head).performClick();
		until("the search bar", () -> popup() != null && popup().findViewById(R.id.vsearch_inputer) != null);
		popup().findViewById(R.id.vsearch).performClick();
		// A search with the field still empty shows this toast and searches nothing.
		assertEquals("search_Please_enter_a_key", String.valueOf(ShadowToast.getTextOfLatestToast()));
		((EditText) popup().findViewById(R.id.vsearch_inputer)).setText("song");
		popup().findViewById(R.id.vsearch).performClick();
		// "song" finds titles holding "Song", so the match ignores case.
		until("the tracks found", () -> has(main, "Evening Song") && has(main, "Morning Song"));
		assertFalse(has(main, "Paper Boats"));
	}

	/** The user's favourite tracks as the Deezer stand-in answers them (its library, asked with the user's access token). */
	private static String library(DeezerUserInfoItem user) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(user.listUrl + "/library/tracks").openConnection();
			// Basic authorization with the access token as the user part and "check" as the
			// password.
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user.accessToken + ":check").getBytes("UTF-8")));
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			// Errors are returned as text, not thrown, so until() keeps polling and the contains
			// checks fail.
			return e.toString();
		}
	}
}
