package com.galsaza.action.newiheartradio.newiheartradio_test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabLoginRequestPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioLiveRadio;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioSearch;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: iHeartRadio, against the services' stand-in, from the start: sign-in through the speaker
 * (an empty password refused); a For You station tapped plays; Live Radio shows the first genre's
 * stations, the genre pull-down's other genre lists its own, whose station plays; the search page
 * (the header's button) finds a station, which plays.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioTest {

	private static final String SPEAKER = "Den iHeart";
	private static final String AT = "127.0.23.21:49232";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("upnp.search.unicast", AT);
		StandInSession.startServices("127.0.23.20");
		StandInSession.start(SPEAKER, "127.0.23.21", 49232);
	}

	/** Waits until the view lists the text, then taps its row. */
	private static void tapRow(View root, String text) throws InterruptedException {
		StandInSession.until("a row " + text, () -> StandInSession.texts(root).contains(text));
		StandInSession.tapRow(root, text);
	}

	/** A tap on the view with the id (or, given text, the text view showing it) in a row a list shows, or on its first parent that takes a click, else the row's item click. */
	private static boolean tapInList(View root, int id, String text) {
		if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (tapInList(row, id, text)) {
					return true; // a list in the row
				}
				View v = text == null ? row.findViewById(id) : showing(row, text);
				View found = v;
				while (v != null && !v.hasOnClickListeners()) {
					v = v.getParent() instanceof View ? (View) v.getParent() : null;
				}
				if (found != null) {
					return v != null ? v.performClick() : list.performItemClick(row, i, list.getAdapter().getItemId(i));
				}
			}
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (tapInList(((ViewGroup) root).getChildAt(i), id, text)) {
				return true;
			}
		}
		return false;
	}

	private static View showing(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = showing(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void signInForYouLiveRadioAndSearch() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("iheartradio_iHeartRadio"));
		StandInSession.until("the first page", () -> StandInSession.shown(main) instanceof NFragTabIndexPage);
		StandInSession.shown(main).getView().findViewById(R.id.btn_log_in).performClick();
		StandInSession.until("the sign-in page", () -> StandInSession.shown(main) instanceof NFragTabLoginRequestPage);
		View login = StandInSession.shown(main).getView();
		((EditText) login.findViewById(R.id.iheart_accont_edit)).setText("ravi@example.org");
		login.findViewById(R.id.btn_iheart_login).performClick();
		StandInSession.idle(1000);
		assertTrue("an empty password is refused", StandInSession.shown(main) instanceof NFragTabLoginRequestPage);
		((EditText) login.findViewById(R.id.iheart_password_edit)).setText("radio2024");
		login.findViewById(R.id.btn_iheart_login).performClick();
		StandInSession.until("the signed-in page", () -> StandInSession.shown(main) instanceof NFragPrivateMainContent);
		tapRow(StandInSession.shown(main).getView(), "Rock Classics");
		StandInSession.playing(AT, "Rock Classics");

		StandInSession.shown(main).getView().findViewById(R.id.btn_live_radio).performClick();
		StandInSession.until("Live Radio", () -> StandInSession.shown(main) instanceof IHeartRadioLiveRadio);
		View live = StandInSession.shown(main).getView();
		StandInSession.until("the first genre's stations", () -> StandInSession.texts(live).contains("Z100 Rock"));
		live.findViewById(R.id.pull_down).performClick();
		StandInSession.tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Jazz");
		tapRow(live, "Jazz Lounge");
		StandInSession.playing(AT, "Jazz Lounge");

		live.findViewById(R.id.vback).performClick();
		StandInSession.until("the signed-in page", () -> StandInSession.shown(main) instanceof NFragPrivateMainContent);
		StandInSession.shown(main).getView().findViewById(R.id.vmore).performClick();
		StandInSession.until("the search page", () -> StandInSession.shown(main) instanceof IHeartRadioSearch);
		assertTrue("the search header takes a tap", tapInList(StandInSession.shown(main).getView(), R.id.search_key, null));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.vsearch_inputer)).setText("z100");
		popup.findViewById(R.id.vsearch).performClick();
		StandInSession.until("the station found", () -> StandInSession.texts(StandInSession.shown(main).getView()).contains("Z100 Rock"));
		assertTrue("the found station takes a tap", tapInList(StandInSession.shown(main).getView(), 0, "Z100 Rock"));
		StandInSession.playing(AT, "Z100 Rock");
	}
}
