package com.galsaza.view.pagesmsccontent.radionet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragGenreType;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;
import com.galsaza.view.pagesmsccontent.radionet.model.SortType;
import com.galsaza.view.pagesmsccontent.radionet.model.UserState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: radio.net, against the services' stand-in (radionet.base.url): the page opens with its
 * sign-in, which refuses an empty user name and then signs in; the genres grid opens a genre's
 * stations, a station's page plays it on the speaker stand-in and its heart adds and removes the
 * bookmark; the search (RadioNetGetData.searchItems, as the search page asks) finds a station.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioNetTest {

	private static final String SPEAKER = "H8 radio.net";
	private FragmentActivity activity;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.83", 49831);
	}

	private Fragment top() throws InterruptedException {
		StandInSession.idle(100);
		return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	/** Waits until the list shows at least n rows, then taps row i. */
	private static void tap(AdapterView<?> list, int n, int i) throws InterruptedException {
		for (int k = 0; k < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < n); k++) {
			StandInSession.idle(100);
		}
		assertTrue(list.getAdapter().getCount() >= n);
		list.performItemClick(null, i, 0);
	}

	private static List<String> names(List<RadioItem> items) {
		List<String> out = new ArrayList<String>();
		for (RadioItem r : items) {
			out.add(r.name);
		}
		return out;
	}

	/** The user's bookmarked stations, as the My Radio page asks for them. */
	private static List<String> bookmarks() throws InterruptedException {
		final AtomicReference<List<RadioItem>> got = new AtomicReference<List<RadioItem>>();
		RadioNetGetData.getBookmarks(null, RadiodeType.STATION, new RadioNetGetData.ResponseLister() {
			@Override
			public void onListResult(String query, int total, List<RadioItem> items) {
				got.set(items);
			}
		});
		for (int k = 0; k < 100 && got.get() == null; k++) {
			StandInSession.idle(100);
		}
		return names(got.get());
	}

	@Test
	public void signInBrowsePlayBookmarkAndSearch() throws Exception {
		// the user allows the location the page asks for (its local stations)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
		StandInSession.select(SPEAKER);
		FragMain main = new FragMain();
		FragTabUtils.replaceFragment(activity, R.id.vfrag, main, false);
		View login = top().getView();
		assertTrue(top() instanceof FragRadiodeLogin);
		((EditText) login.findViewById(R.id.veditpwd)).setText("secret");
		login.findViewById(R.id.vconfirm).performClick();
		assertTrue(top() instanceof FragRadiodeLogin);
		assertEquals(UserState.SIGNED_OUT, Util.getState(activity));
		((EditText) login.findViewById(R.id.veditname)).setText("anna");
		login.findViewById(R.id.vconfirm).performClick();
		for (int k = 0; k < 100 && top() instanceof FragRadiodeLogin; k++) {
			StandInSession.idle(100);
		}
		assertTrue(top() instanceof FragMain);
		assertEquals(UserState.SIGNED_UP, Util.getState(activity));

		tap((AdapterView<?>) main.radionetFragment.getView().findViewById(R.id.vgrid_genres), 3, 1);
		assertTrue(top() instanceof FragGenreType);
		tap((AdapterView<?>) top().getView().findViewById(R.id.content_view), 1, 0);
		View station = top().getView();
		assertTrue(top() instanceof FragStationDetail);
		station.findViewById(R.id.vplay).performClick();
		String status = "";
		for (int i = 0; i < 100 && !status.contains("\"status\":\"play\""); i++) {
			StandInSession.idle(100);
			status = StandInSession.get("http://127.0.0.83:49831/httpapi.asp?command=getPlayerStatus", null);
		}
		assertTrue(status, status.contains("\"status\":\"play\"") && status.contains("464950204A617A7A"));

		station.findViewById(R.id.vheart).performClick();
		List<String> marks = bookmarks();
		for (int k = 0; k < 50 && marks.isEmpty(); k++) {
			marks = bookmarks();
		}
		assertEquals("[FIP Jazz]", marks.toString());
		station.findViewById(R.id.vheart).performClick();
		for (int k = 0; k < 50 && !marks.isEmpty(); k++) {
			marks = bookmarks();
		}
		assertEquals("[]", marks.toString());

		final AtomicReference<List<RadioItem>> found = new AtomicReference<List<RadioItem>>();
		new RadioNetGetData().searchItems("stations", "rock", "1", "50", SortType.DEFAULT, new RadioNetGetData.ResponseLister() {
			@Override
			public void onListResult(String query, int total, List<RadioItem> items) {
				found.set(items);
			}
		});
		for (int k = 0; k < 100 && found.get() == null; k++) {
			StandInSession.idle(100);
		}
		assertEquals("[Rockland Radio]", names(found.get()).toString());
		assertTrue(found.get().get(0).playUrl, found.get().get(0).playUrl.startsWith(RadioNetGetData.baseUrl() + "/stream/"));
	}
}
