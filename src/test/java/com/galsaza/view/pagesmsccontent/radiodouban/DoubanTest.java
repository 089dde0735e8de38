package com.galsaza.view.pagesmsccontent.radiodouban;

import static com.galsaza.view.pagesmsccontent.RadioScreens.openFromMenu;
import static com.galsaza.view.pagesmsccontent.RadioScreens.rows;
import static com.galsaza.view.pagesmsccontent.RadioScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: Douban FM, browsed through the speaker stand-in: from the main menu the speaker's Douban
 * queue shows the sign-in page; an empty password is refused by the page, a full one signs in
 * through the speaker; the channel page groups the account's channels (the speaker's TotalQueue)
 * and a tapped channel cover plays that channel on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DoubanTest {

	private static final String SPEAKER = "H10 Douban";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.104", 49914);
	}

	@Test
	public void signInBrowseAndPlay() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
		StandInSession.select(SPEAKER);
		openFromMenu(activity, SkinResourcesUtils.resolveString("content_DOUBAN"));
		for (int i = 0; i < 100 && !(top(activity) instanceof FragTabDoubanLogin); i++) {
			StandInSession.idle(100);
		}
		View login = top(activity).getView();
		((EditText) login.findViewById(R.id.vdouban_login_edit_name)).setText("li@example.org");
		login.findViewById(R.id.vdouban_login_confirm).performClick();
		assertTrue(top(activity) instanceof FragTabDoubanLogin); // checked by the page: nothing was sent
		((EditText) login.findViewById(R.id.vdouban_login_edit_pwd)).setText("pw");
		login.findViewById(R.id.vdouban_login_confirm).performClick();
		for (int i = 0; i < 150 && !(top(activity) instanceof FragTabDoubanAppChls); i++) {
			StandInSession.idle(100);
		}
		assertTrue(String.valueOf(top(activity)), top(activity) instanceof FragTabDoubanAppChls);
		assertEquals("[Language, Genre]", rows(activity, null).toString());
		ListView groups = (ListView) top(activity).getView().findViewById(R.id.vlist);
		GridView channels = (GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.vgrid);
		View western = channels.getAdapter().getView(1, null, channels);
		assertEquals("Western Pop", ((TextView) western.findViewById(R.id.vtitle)).getText().toString());
		western.findViewById(R.id.vcover).performClick();
		String status = StandInSession.playing("127.0.0.104:49914", "Western Pop 1");
		assertTrue(status, status.contains("\"status\":\"play\""));
	}
}
