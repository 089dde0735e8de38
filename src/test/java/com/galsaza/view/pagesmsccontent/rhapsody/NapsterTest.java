package com.galsaza.view.pagesmsccontent.rhapsody;

import static com.galsaza.app.StandInSession.page;
import static com.galsaza.app.StandInSession.showing;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Napster (the Rhapsody pages) from the main menu's Napster row, signed in as a user does, against
 * the Napster stand-in: an album from New for you, its tracks played on the speaker (which fetches
 * the album's tracks itself), a track kept as a favourite, and a search.
 */
@RunWith(RobolectricTestRunner.class)
public class NapsterTest {

	private static final String SPEAKER = "Napster Den";

	/**
	 * A speaker of each test's own: the app keeps the speaker that the user last picked (and the
	 * speaker its sign-in), so each test starts, as a new user does, with a speaker of its own.
	 */
	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.21.5");
		StandInSession.start(SPEAKER, 4, "127.0.21.", 39, 49740);
	}

	/** From the start with speaker n: the Napster row, the sign-in page, a user and password, then Napster's main page. */
	private static MusicContentPagersActivity signedIn(int speaker) throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER + " " + speaker);
		StandInSession.tapMenu(main, "Napster");
		// The page view may still be null just after the page change, so both are waited for.
		StandInSession.until("the sign-in page", () -> StandInSession.shown(main) instanceof FragRhapsodyLogin && page(main) != null);
		((EditText) page(main).findViewById(R.id.et_username)).setText("nora");
		((EditText) page(main).findViewById(R.id.et_passwd)).setText("secret");
		page(main).findViewById(R.id.vconfirm).performClick();
		StandInSession.until("Napster's main page", () -> StandInSession.shown(main) instanceof FragRhapsodyMainContent
				&& StandInSession.texts(page(main)).contains("nora"));
		return main;
	}

	/** New for you, then the album First Light (Napster numbers its rows). */
	private static MusicContentPagersActivity album(int speaker) throws Exception {
		MusicContentPagersActivity main = signedIn(speaker);
		page(main).findViewById(R.id.new_for_you).performClick();
		// Rows carry Napster's number before the title, so row titles are matched with it.
		showing(main, "1.First Light", "2.Northern Roads");
		StandInSession.tapRow(page(main), "1.First Light");
		showing(main, "1.Morning Song", "2.Paper Boats");
		return main;
	}

	@Test
	public void browsesAnAlbum() throws Exception {
		MusicContentPagersActivity main = album(1);
		// A track not on First Light: the album shows its own tracks only.
		assertFalse(StandInSession.texts(page(main)).contains("Long Way North"));
	}

	/** A tap on a track of the album plays that track on the speaker, then another. */
	@Test
	public void playsAnAlbumsTracks() throws Exception {
		MusicContentPagersActivity main = album(2);
		StandInSession.tapRow(page(main), "2.Paper Boats");
		// Speaker 2 is the one this test opened with album(2).
		StandInSession.playing("127.0.21.41:49740", "Paper Boats");
		StandInSession.tapRow(page(main), "1.Morning Song");
		StandInSession.playing("127.0.21.41:49740", "Morning Song");
	}

	/** A track's more button, its favourite option: the stand-in keeps it among the user's favourites. */
	@Test
	public void keepsAFavourite() throws Exception {
		MusicContentPagersActivity main = album(3);
		View row = StandInSession.row(page(main), "2.Paper Boats");
		row.findViewById(R.id.item_more).performClick();
		StandInSession.idle(1000);
		View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		StandInSession.tapRow(options, "napster_Add_to_Favorite");
		// The token the app keeps for this speaker's Napster sign-in, keyed by the device uuid, so
		// the favourites are read as that user.
		String token = RhapsodySharedPreference.getInstance().loadUserInfo(WAApplication.instance.currentDevice.uuid, "Rhapsody").accessToken;
		String favourites = System.getProperty("napster.base") + "/me/favorites?access_token=" + token;
		StandInSession.until("the stand-in keeps the favourite", () -> {
			try {
				return StandInSession.get(favourites, null).contains("\"name\":\"Paper Boats\"");
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** The main page's search button, then the word "song": the tracks named so are listed. */
	@Test
	public void searches() throws Exception {
		MusicContentPagersActivity main = signedIn(4);
		page(main).findViewById(R.id.vmore).performClick();
		StandInSession.until("the search page", () -> StandInSession.shown(main) instanceof FragRhapsodySearch && page(main) != null);
		((EditText) page(main).findViewById(R.id.et_search)).setText("song");
		// Typing alone lists the matches; there is no search button to press.
		showing(main, "Morning Song", "Evening Song");
		assertFalse(StandInSession.texts(page(main)).contains("Paper Boats"));
	}
}
