package com.galsaza.action.newiheartradio.newiheartradio_test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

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
 * (the header's button) finds a station, which plays; a new search answered while another tab
 * shows lists its own stations on return to the stations tab.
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
		StandInSession.tapRow(main, "Rock Classics");
		StandInSession.playing(AT, "Rock Classics");

		StandInSession.shown(main).getView().findViewById(R.id.btn_live_radio).performClick();
		StandInSession.until("Live Radio", () -> StandInSession.shown(main) instanceof IHeartRadioLiveRadio);
		View live = StandInSession.shown(main).getView();
		StandInSession.until("the first genre's stations", () -> StandInSession.texts(live).contains("Z100 Rock"));
		live.findViewById(R.id.pull_down).performClick();
		StandInSession.tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Jazz");
		StandInSession.tapRow(main, "Jazz Lounge");
		StandInSession.playing(AT, "Jazz Lounge");

		live.findViewById(R.id.vback).performClick();
		StandInSession.until("the signed-in page", () -> StandInSession.shown(main) instanceof NFragPrivateMainContent);
		StandInSession.shown(main).getView().findViewById(R.id.vmore).performClick();
		StandInSession.until("the search page", () -> StandInSession.shown(main) instanceof IHeartRadioSearch);
		StandInSession.tapRow(StandInSession.page(main), SkinResourcesUtils.resolveString("iheartradio_Create_Artist_Radio_or_Search_for_Station"));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.vsearch_inputer)).setText("z100");
		popup.findViewById(R.id.vsearch).performClick();
		StandInSession.until("the station found", () -> StandInSession.texts(StandInSession.shown(main).getView()).contains("Z100 Rock"));
		// The results list draws one row holding a list of its own, whose row for the station takes the tap.
		View found = StandInSession.row(StandInSession.page(main), "Z100 Rock");
		assertTrue("the found station takes a tap", StandInSession.row(found, "Z100 Rock").performClick());
		StandInSession.playing(AT, "Z100 Rock");

		// A new search whose answer comes while the artists tab is shown: back on the stations tab,
		// its stations show, not the earlier search's.
		StandInSession.tapRow(StandInSession.page(main), "z100");
		popup = StandInSession.popup();
		((EditText) popup.findViewById(R.id.vsearch_inputer)).setText("jazz");
		popup.findViewById(R.id.vsearch).performClick();
		RadioGroup tabs = StandInSession.page(main).findViewById(R.id.radiogroup);
		tabs.getChildAt(1).performClick();
		StandInSession.idle(2000);
		tabs.getChildAt(0).performClick();
		StandInSession.until("the new search's station", () -> StandInSession.has(main, "Jazz Lounge"));
		assertFalse("the earlier search's station is gone", StandInSession.has(main, "Z100 Rock"));
	}
}
