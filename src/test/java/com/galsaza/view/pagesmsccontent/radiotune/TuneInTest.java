package com.galsaza.view.pagesmsccontent.radiotune;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: TuneIn, against the services' stand-in, from the start: a category, a genre, the tapped
 * station of the genre plays on the speaker; the search page (the header's button) finds a station
 * by a text that must be encoded ("R&B"), and the tapped result plays.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInTest {

	private static final String SPEAKER = "Den TuneIn";
	private static final String AT = "127.0.23.61:49236";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("upnp.search.unicast", AT);
		StandInSession.startServices("127.0.23.60");
		StandInSession.start(SPEAKER, "127.0.23.61", 49236);
	}

	@Test
	public void browsePlaySearchAndPlay() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("content_TuneIn"));
		StandInSession.tapRow(main, "Music");
		StandInSession.tapRow(main, "Jazz");
		// A non-ASCII letter in the name, so its match on the speaker is checked as well.
		StandInSession.tapRow(main, "Smooth Jazz Caf\u00e9");
		StandInSession.playing(AT, "Smooth Jazz Caf\u00e9");

		// On the browse pages vmore is the header's search button.
		StandInSession.shown(main).getView().findViewById(R.id.vmore).performClick();
		StandInSession.until("the search page", () -> StandInSession.shown(main) instanceof FragTabRadioTunePageSearchMain);
		StandInSession.shown(main).getView().findViewById(R.id.vsearch_box).performClick();
		// The search input shows in a popup window, not on the page.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.vsearch_inputer)).setText("R&B");
		popup.findViewById(R.id.vsearch).performClick();
		StandInSession.tapRow(main, "R&B Classics");
		StandInSession.playing(AT, "R&B Classics");
	}
}
