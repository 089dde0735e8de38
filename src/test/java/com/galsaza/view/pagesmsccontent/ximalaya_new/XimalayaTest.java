package com.galsaza.view.pagesmsccontent.ximalaya_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: Ximalaya, against the services' stand-in, from the start: a category, a tag, the tag's
 * albums by title, the album's tracks, and the tapped track plays on the speaker; the search page
 * (the album page's header button) finds an album by a part of its title, whose track plays.
 */
@RunWith(RobolectricTestRunner.class)
public class XimalayaTest {

	private static final String SPEAKER = "Den Ximalaya";
	private static final String AT = "127.0.23.71:49237";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("upnp.search.unicast", AT);
		StandInSession.startServices("127.0.23.70");
		StandInSession.start(SPEAKER, "127.0.23.71", 49237);
	}

	/** A tap on the view with the id in a row a list shows (a header the page added), or on its first parent that takes a click. */
	private static boolean tapInList(View root, int id) {
		// Only a list with an adapter is searched by its rows; a list without one is walked as an
		// ordinary ViewGroup below.
		if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list).findViewById(id);
				// Climbs to the first ancestor that has a click listener. Reaching the top gives
				// null, so that row is a miss and the search goes on.
				while (v != null && !v.hasOnClickListeners()) {
					v = v.getParent() instanceof View ? (View) v.getParent() : null;
				}
				if (v != null) {
					// Since v has a listener, performClick runs it and returns true.
					return v.performClick();
				}
			}
		}
		// The type is tested on every pass, so a plain View returns false at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (tapInList(((ViewGroup) root).getChildAt(i), id)) {
				return true;
			}
		}
		return false;
	}

	/** How many rows of the lists under root show the text. */
	private static int rowsShowing(View root, String text) {
		int n = 0;
		if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				n += StandInSession.texts(list.getAdapter().getView(i, null, list)).contains(text) ? 1 : 0;
			}
			// Returning here keeps the list's on-screen children, which are the same rows, from
			// being counted a second time.
			return n;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			n += rowsShowing(((ViewGroup) root).getChildAt(i), text);
		}
		return n;
	}

	@Test
	public void browsePlaySearchAndPlay() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("content_XIMALAYA"));
		StandInSession.tapRow(main, "Audiobooks");
		StandInSession.tapRow(main, "Mystery");
		StandInSession.tapRow(main, "Night Detective");
		StandInSession.tapRow(main, "Chapter Two");
		StandInSession.playing(AT, "Chapter Two");
		// back from another app, the album page lists its tracks once
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		StandInSession.idle(1000);
		assertEquals("rows that show Chapter Two", 1, rowsShowing(StandInSession.page(main), "Chapter Two"));

		StandInSession.shown(main).getView().findViewById(R.id.vmore).performClick();
		StandInSession.until("the search page", () -> StandInSession.shown(main) instanceof FragTabXmlyNewSearchMain);
		StandInSession.idle(500);
		// The search box sits in a row of the page's list, so it is found through the adapter's
		// rows.
		assertTrue("the search box takes a tap", tapInList(StandInSession.shown(main).getView(), R.id.vsearch_box));
		// The search input is in a popup window rather than on the page, so it is read from the
		// latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.vsearch_inputer)).setText("old emp");
		// The lower-case part "old emp" must find "Old Empires": the search matches part of a
		// title regardless of case.
		popup.findViewById(R.id.vsearch).performClick();
		StandInSession.tapRow(main, "Old Empires");
		StandInSession.tapRow(main, "Rome");
		StandInSession.playing(AT, "Rome");
	}
}
