package com.galsaza.view.pagesmsccontent.pandora;

import static com.galsaza.view.pagesmsccontent.RadioScreens.openFromMenu;
import static com.galsaza.view.pagesmsccontent.RadioScreens.rows;
import static com.galsaza.view.pagesmsccontent.RadioScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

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
 * Job: Pandora, browsed through the speaker stand-in: from the main menu the speaker's Pandora
 * queue (BrowseQueue "Pandora") shows the sign-in page; an empty password is refused by the page,
 * a full one signs in through the speaker (a queue with the account, polled until it is marked);
 * the content page lists the account's stations (the speaker's TotalQueue, parsed by
 * TotalQueueController) and a tapped station plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraTest {

	private static final String SPEAKER = "H10 Pandora";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.103", 49913);
	}

	@Test
	public void signInBrowseAndPlay() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
		StandInSession.select(SPEAKER);
		openFromMenu(activity, SkinResourcesUtils.resolveString("Pandora"));
		for (int i = 0; i < 100 && !(top(activity) instanceof FragTabPandoraLogin); i++) {
			StandInSession.idle(100);
		}
		View login = top(activity).getView();
		((EditText) login.findViewById(R.id.vpandora_name)).setText("ann@example.org");
		login.findViewById(R.id.vpandora_login).performClick();
		assertTrue(top(activity) instanceof FragTabPandoraLogin); // checked by the page: nothing was sent
		((EditText) login.findViewById(R.id.vpandora_pwd)).setText("pw");
		login.findViewById(R.id.vpandora_login).performClick();
		for (int i = 0; i < 150 && !(top(activity) instanceof FragTabPandoraContent); i++) {
			StandInSession.idle(100);
		}
		assertTrue(String.valueOf(top(activity)), top(activity) instanceof FragTabPandoraContent);
		assertEquals("[Today's Hits Radio, Jazz Classics Radio, Indie Rock Radio]", rows(activity, "Jazz Classics Radio").toString());
		String status = StandInSession.playing("127.0.0.103:49913", "Jazz Classics Radio 1");
		assertTrue(status, status.contains("\"status\":\"play\""));
	}
}
