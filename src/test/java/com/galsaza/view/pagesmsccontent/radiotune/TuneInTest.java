package com.galsaza.view.pagesmsccontent.radiotune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsaza.R;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: TuneIn, against the services' stand-in (tunein.base): opened from the main menu, its page
 * lists the categories, a category its genres, a genre its stations (FragTabRadioTuneLinks), a
 * tapped station plays on the speaker stand-in, a station preset on key 1 plays by that key, and
 * the search page finds a station by a text that must be encoded.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInTest {

	private static final String SPEAKER = "H8 TuneIn";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.81", 49811);
	}

	/** The texts of the rows a page lists, once it has any. */
	private static List<String> texts(TuneBrowseAdapter adapter) throws InterruptedException {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < 100 && out.isEmpty(); i++) {
			StandInSession.idle(100);
			for (int j = 0; adapter.getItems() != null && j < adapter.getItems().size(); j++) {
				out.add(adapter.getItems().get(j).text);
			}
		}
		return out;
	}

	private static FragTabTuneInBase top(FragmentActivity activity) throws InterruptedException {
		StandInSession.idle(100);
		return (FragTabTuneInBase) activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	@Test
	public void browseTwoLevelsPlayAndSearch() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
		StandInSession.select(SPEAKER);
		StandInSession.tapMenu(activity, SkinResourcesUtils.resolveString("content_TuneIn"));
		FragTabRadioTuneMain main = (FragTabRadioTuneMain) top(activity);
		assertEquals("[Music, Talk]", texts(main.browseAdapter).toString());

		// rows after the pull-to-refresh header and the "My Station" header
		main.listView.getRefreshableView().performItemClick(null, 2, 0);
		FragTabRadioTuneLinks music = (FragTabRadioTuneLinks) top(activity);
		ListView musicList = music.listView.getRefreshableView();
		assertEquals("[Jazz, Rock, Soul]", texts(music.browseAdapter).toString());
		musicList.performItemClick(null, 1, 0);
		FragTabRadioTuneLinks jazz = (FragTabRadioTuneLinks) top(activity);
		ListView jazzList = jazz.listView.getRefreshableView();
		assertEquals("[Jazz 24, Smooth Jazz Caf\u00e9]", texts(jazz.browseAdapter).toString());

		jazzList.performItemClick(null, 2, 0);
		String status = "";
		for (int i = 0; i < 100 && !status.contains("\"status\":\"play\""); i++) {
			StandInSession.idle(100);
			status = StandInSession.get("http://127.0.0.81:49811/httpapi.asp?command=getPlayerStatus", null);
		}
		assertTrue(status, status.contains("\"status\":\"play\"") && status.contains(hex("Smooth Jazz Caf\u00e9")));

		// TuneIn's preset: a station row's more button, then the first key of the preset list; the
		// speaker's key 1 then plays it
		jazz.browseAdapter.getView(0, null, jazzList).findViewById(R.id.vmore).performClick();
		ListView keys = null;
		for (int i = 0; i < 100 && (keys == null || keys.getAdapter() == null || keys.getAdapter().getCount() == 0); i++) {
			StandInSession.idle(100);
			PopupWindow dlg = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			keys = dlg == null ? null : (ListView) dlg.getContentView().findViewById(R.id.vlist);
		}
		keys.performItemClick(null, 0, 0);
		for (int i = 0; i < 100 && !status.contains(hex("Jazz 24")); i++) {
			StandInSession.idle(100);
			StandInSession.get("http://127.0.0.81:49811/httpapi.asp?command=MCUKeyShortClick:1", null);
			status = StandInSession.get("http://127.0.0.81:49811/httpapi.asp?command=getPlayerStatus", null);
		}
		assertTrue(status, status.contains("\"status\":\"play\"") && status.contains(hex("Jazz 24")));

		jazz.moreButton.performClick();
		FragTabRadioTunePageSearchMain search = (FragTabRadioTunePageSearchMain) top(activity);
		search.search("R&B");
		assertEquals("[R&B Classics]", texts(search.browseAdapter).toString());
	}

	private static String hex(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes("UTF-8")) {
			b.append(String.format("%02X", c));
		}
		return b.toString();
	}
}
