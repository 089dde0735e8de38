package com.galsaza.view.pagesmsccontent.qingtingfm;

import static com.galsaza.view.pagesmsccontent.RadioScreens.openFromMenu;
import static com.galsaza.view.pagesmsccontent.RadioScreens.rows;
import static com.galsaza.view.pagesmsccontent.RadioScreens.search;
import static com.galsaza.view.pagesmsccontent.RadioScreens.top;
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

/**
 * Job: Qingting FM, from the main menu against the services' stand-in (qingting.base): after the
 * app's access token, the station page lists the fixed entries and the regions (the category
 * request, flattened), the ranking list its live channels; a tapped channel plays on the speaker
 * stand-in; the search page finds a channel.
 */
@RunWith(RobolectricTestRunner.class)
public class QingTingTest {

	private static final String SPEAKER = "H10 Qingting";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.102", 49912);
	}

	@Test
	public void browsePlayAndSearch() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
		StandInSession.select(SPEAKER);
		openFromMenu(activity, SkinResourcesUtils.resolveString("qingtingfm_QINGTINGFM"));
		String ranking = SkinResourcesUtils.resolveString("qingtingfm_Ranking_List");
		List<String> main = rows(activity, ranking);
		assertEquals(ranking, main.get(0));
		assertEquals("[Regions, Beijing, Shanghai]", main.subList(3, main.size()).toString());
		List<String> ranked = rows(activity, "Beijing Music Radio");
		assertEquals(3, ranked.size());
		assertTrue(ranked.toString(), ranked.get(1).startsWith("Beijing Music Radio"));
		String status = StandInSession.playing("127.0.0.102:49912", "Beijing Music Radio");
		assertTrue(status, status.contains("\"status\":\"play\""));

		top(activity).getView().findViewById(R.id.vmore).performClick();
		search(activity, R.id.vsearch_box, "dynast");
		List<String> found = rows(activity, null);
		assertEquals("Dynasties", found.get(found.size() - 1));
		assertEquals(3, found.size()); // under the search box and the tabs
	}
}
