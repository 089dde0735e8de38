package com.galsaza.view.pagesmsccontent.ximalaya_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galsaza.view.pagesmsccontent.RadioScreens.openFromMenu;
import static com.galsaza.view.pagesmsccontent.RadioScreens.rows;
import static com.galsaza.view.pagesmsccontent.RadioScreens.search;
import static com.galsaza.view.pagesmsccontent.RadioScreens.top;

/**
 * Job: Ximalaya, from the main menu against the services' stand-in (ximalaya.base): after the
 * app's access token, the categories, a category's tags, a tag's albums, an album's tracks (the
 * album page's request, whose address the speaker gets as the queue's search URL); a tapped track
 * plays on the speaker stand-in; the search page (reached from the album's page) finds an album by a part of its title.
 */
@RunWith(RobolectricTestRunner.class)
public class XimalayaTest {

	private static final String SPEAKER = "H10 Ximalaya";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.101", 49911);
	}

	@Test
	public void browsePlayAndSearch() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
		StandInSession.select(SPEAKER);
		openFromMenu(activity, SkinResourcesUtils.resolveString("content_XIMALAYA"));
		assertEquals("[News, Audiobooks]", rows(activity, "Audiobooks").toString());
		assertEquals("[Mystery, History]", rows(activity, "Mystery").toString());
		List<String> albums = rows(activity, "Night Detective");
		assertTrue(albums.toString(), albums.size() == 1 && albums.get(0).contains("Night Detective"));
		assertEquals(3, rows(activity, "Chapter Two").size() - 1); // under the album's header
		String status = StandInSession.playing("127.0.0.101:49911", "Chapter Two");
		assertTrue(status, status.contains("\"status\":\"play\""));

		top(activity).getView().findViewById(R.id.vmore).performClick();
		search(activity, R.id.vsearch_box, "old emp");
		List<String> found = rows(activity, null);
		assertTrue(found.toString(), found.get(found.size() - 1).endsWith("/ Old Empires") && !found.toString().contains("Night"));
	}
}
