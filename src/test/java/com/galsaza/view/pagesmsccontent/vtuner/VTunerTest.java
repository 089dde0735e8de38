package com.galsaza.view.pagesmsccontent.vtuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.vtuner.IVTunerTokenCallback;
import com.galsaza.action.vtuner.VTunerHttpRequestAction;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: vTuner, against the services' stand-in (vtuner.base): the main page lists the root folders
 * (VTunerXmlParse), "Genre" its genres grouped into Music and Talk, a genre its stations, a
 * tapped station plays on the speaker stand-in; the search page finds a station; a station added
 * to the favourites (as the play view does) shows in "My Favorites" until it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class VTunerTest {

	private static final String SPEAKER = "H8 vTuner";
	private FragmentActivity activity;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.82", 49821);
	}

	private Fragment top() throws InterruptedException {
		StandInSession.idle(100);
		return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	private static ListView list(View v) {
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/** The row titles of the page on top, once it lists any; taps the row titled tap, if given. */
	private List<String> rows(String tap) throws InterruptedException {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < 100 && out.isEmpty(); i++) {
			ListView l = list(top().getView());
			for (int j = 0; l.getAdapter() != null && j < l.getAdapter().getCount(); j++) {
				View row = l.getAdapter().getView(j, null, l);
				TextView title = (TextView) row.findViewById(R.id.bar_title);
				if (title == null) continue; // the search page's search box header
				out.add(title.getText().toString());
				if (out.get(out.size() - 1).equals(tap)) row.performClick();
			}
		}
		return out;
	}

	@Test
	public void browsePlaySearchAndFavourites() throws Exception {
		activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
		StandInSession.select(SPEAKER);
		FragTabUtils.replaceFragment(activity, R.id.vfrag, new FragTabVTunerMain(), false);
		assertEquals("[Genre, My Favorites]", rows("Genre").toString());
		assertEquals("[Music, Talk]", rows("Music").toString());
		assertEquals("[Blues, Classical]", rows("Classical").toString());
		assertEquals("[Classic Hall, Opera Nights]", rows("Opera Nights").toString());
		String status = "";
		for (int i = 0; i < 100 && !status.contains("\"status\":\"play\""); i++) {
			StandInSession.idle(100);
			status = StandInSession.get("http://127.0.0.82:49821/httpapi.asp?command=getPlayerStatus", null);
		}
		assertTrue(status, status.contains("\"status\":\"play\"") && status.contains("4F70657261204E6967687473"));

		top().getView().findViewById(R.id.vmore).performClick();
		((FragTabVTunerSearchMain) top()).searchKeyword("blues");
		assertEquals("[Blues Radio One, Delta Blues FM]", rows(null).toString());

		final AtomicBoolean added = new AtomicBoolean();
		VTunerHttpRequestAction.addFavorite(4712, new IVTunerTokenCallback() {
			@Override
			public void onSuccess() {
				added.set(true);
			}

			@Override
			public void onError(Throwable t) {
			}
		});
		for (int i = 0; i < 100 && !added.get(); i++) {
			StandInSession.idle(100);
		}
		FragTabUtils.replaceFragment(activity, R.id.vfrag, new FragTabVTunerMain(), false);
		rows("My Favorites");
		assertEquals("[Delta Blues FM]", rows(null).toString());
		final AtomicBoolean removed = new AtomicBoolean();
		VTunerHttpRequestAction.removeFavorite(4712, new IVTunerTokenCallback() {
			@Override
			public void onSuccess() {
				removed.set(true);
			}

			@Override
			public void onError(Throwable t) {
			}
		});
		for (int i = 0; i < 100 && !removed.get(); i++) {
			StandInSession.idle(100);
		}
		assertTrue(removed.get());
	}
}
