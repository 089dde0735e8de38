package com.galsaza.view.pagesmsccontent.tidal;

import static com.galsaza.app.StandInSession.page;
import static com.galsaza.app.StandInSession.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.app.StandInSession;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tidal from the main menu's TIDAL row, signed in as a user does, against the Tidal stand-in: a
 * genre's page, a playlist played on the speaker, a track kept as a favourite, and a search.
 */
@RunWith(RobolectricTestRunner.class)
public class TidalTest {

	/**
	 * Each test adds its number, so the names run from "Tidal Den 1" to "Tidal Den 4".
	 */
	private static final String SPEAKER = "Tidal Den";

	/**
	 * A speaker of each test's own: the app keeps the speaker that the user last picked (and the
	 * speaker its sign-in), so each test starts, as a new user does, with a speaker of its own.
	 */
	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.21.3");
		StandInSession.start(SPEAKER, 4, "127.0.21.", 29, 49730);
	}

	/** From the start with speaker n: the TIDAL row, the sign-in page, a user and password, then Tidal's main page. */
	private static MusicContentPagersActivity signedIn(int speaker) throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER + " " + speaker);
		StandInSession.tapMenu(main, "TIDAL");
		// It waits for the page's view as well as the fragment, because the next lines look ids up
		// in that view.
		StandInSession.until("the sign-in page", () -> StandInSession.shown(main) instanceof FragTiDalLogin && page(main) != null);
		((EditText) page(main).findViewById(R.id.veditname)).setText("tina");
		((EditText) page(main).findViewById(R.id.veditpwd)).setText("secret");
		page(main).findViewById(R.id.vconfirm).performClick();
		// The user name on Tidal's main page is the sign-in's proof, not only the fragment's type.
		StandInSession.until("Tidal's main page", () -> StandInSession.shown(main) instanceof FragTiDalMain && StandInSession.texts(page(main)).contains("tina"));
		return main;
	}

	/** Genres, then Pop: the genre's page lists its tracks. */
	@Test
	public void browsesAGenre() throws Exception {
		MusicContentPagersActivity main = signedIn(1);
		StandInSession.tapRow(page(main), SkinResourcesUtils.resolveString("tidal_Genres"));
		showing(main, "Pop", "Jazz");
		StandInSession.tapRow(page(main), "Pop");
		showing(main, "Pop Morning", "Paper Boats", "Sunny Tape");
		// A title that must not show, because a genre's page lists only that genre's tracks.
		assertFalse(StandInSession.texts(page(main)).contains("Harbour Lights"));
	}

	/** Playlists, the mood Pop, the playlist Pop Morning: a tap on a track plays it on the speaker, then another. */
	@Test
	public void playsAPlaylistsTracks() throws Exception {
		MusicContentPagersActivity main = signedIn(2);
		StandInSession.tapRow(page(main), SkinResourcesUtils.resolveString("tidal_Playlists"));
		showing(main, "Pop");
		StandInSession.tapRow(page(main), "Pop");
		showing(main, "Pop Morning");
		assertFalse("a mood lists its own playlists", StandInSession.texts(page(main)).contains("Calm Evenings"));
		StandInSession.tapText(page(main), "Pop Morning");
		showing(main, "Morning Song", "Sunny Tape", "Paper Boats");
		StandInSession.tapText(page(main), "Sunny Tape");
		// Speaker 2's address, because this test signed in with signedIn(2).
		StandInSession.playing("127.0.21.31:49730", "Sunny Tape");
		StandInSession.tapText(page(main), "Morning Song");
		StandInSession.playing("127.0.21.31:49730", "Morning Song");
	}

	/** A track's more button, its favourite option: the stand-in keeps it, and My Music's tracks list it. */
	@Test
	public void keepsAFavourite() throws Exception {
		MusicContentPagersActivity main = signedIn(3);
		StandInSession.tapRow(page(main), SkinResourcesUtils.resolveString("tidal_Genres"));
		showing(main, "Pop");
		StandInSession.tapRow(page(main), "Pop");
		showing(main, "Paper Boats");
		StandInSession.row(page(main), "Paper Boats").findViewById(R.id.vmore).performClick();
		// The popup must be up before the latest popup window is read. Otherwise an older popup,
		// or none, is returned.
		StandInSession.idle(500);
		View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The option is matched by its resource name as shown, not through resolveString.
		StandInSession.tapRow(options, "tidal_Add_to_Favorites");
		TiDalGetUserInfoItem user = TiDalSharedPrefer.getInstance().getUserInfo();
		String favourites = System.getProperty("tidal.base") + "/users/" + user.userId + "/favorites/tracks?sessionId=" + user.sessionId + "&countryCode=US";
		StandInSession.until("the stand-in keeps the favourite", () -> {
			try {
				return StandInSession.get(favourites, null).contains("\"title\":\"Paper Boats\"");
			} catch (Exception e) {
				// A failed request counts as "not yet", so until keeps waiting instead of failing
				// at once.
				return false;
			}
		});
		// The way back to My Music is through the menu's TIDAL row.
		StandInSession.tapMenu(main, "TIDAL");
		StandInSession.until("Tidal's main page", () -> StandInSession.shown(main) instanceof FragTiDalMain && page(main) != null);
		StandInSession.tapRow(page(main), SkinResourcesUtils.resolveString("tidal_My_Music"));
		StandInSession.until("My Music", () -> page(main) != null && page(main).findViewById(R.id.radio_three) != null);
		// The tracks tab, where the favourite must show.
		page(main).findViewById(R.id.radio_three).performClick();
		showing(main, "Paper Boats");
		// A track that was not kept must not be listed.
		assertFalse(StandInSession.texts(page(main)).contains("Sunny Tape"));
	}

	/** The main page's search button, the search box: an empty word is refused, "song" lists the tracks named so. */
	@Test
	public void searches() throws Exception {
		MusicContentPagersActivity main = signedIn(4);
		// On Tidal's main page, vmore is the search button.
		page(main).findViewById(R.id.vmore).performClick();
		StandInSession.until("the search page", () -> StandInSession.shown(main) instanceof com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain
				&& page(main) != null);
		page(main).findViewById(R.id.vsearch_box).performClick();
		StandInSession.idle(500);
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The first tap is with an empty box, which must be refused with a toast.
		box.findViewById(R.id.vsearch).performClick();
		StandInSession.idle(500);
		// The toast shows the text's name, as a name the app holds no text for does.
		assertEquals("search_Please_enter_a_key", ShadowToast.getTextOfLatestToast());
		((EditText) box.findViewById(R.id.vsearch_inputer)).setText("song");
		box.findViewById(R.id.vsearch).performClick();
		StandInSession.idle(1000);
		// The tracks tab of the results.
		page(main).findViewById(R.id.radio_two).performClick();
		showing(main, "Morning Song", "Evening Song");
		// A track whose title lacks "song" must not be found.
		assertFalse(StandInSession.texts(page(main)).contains("Paper Boats"));
	}
}
