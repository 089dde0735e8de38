package com.galsaza.view.pagesdevcenter.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import services.FeedbackStandIn;

/**
 * Jobs: the main menu's Settings button opens the settings list; its feedback row opens the
 * feedback form, whose report reaches the support desk stand-in as a ticket with the user's
 * subject and description, and the page thanks the user.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingActivityTest {

	private static final String SPEAKER = "Settings Den";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.27.41");
		StandInSession.start(SPEAKER, "127.0.27.42", 49312);
	}

	/**
	 * Robolectric only records a started activity. The intent is taken, checked to target
	 * LocalSettingActivity, and the activity is built and set up by hand.
	 */
	private static FragmentActivity settings(MusicContentPagersActivity main) {
		main.findViewById(R.id.vset_local).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LocalSettingActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LocalSettingActivity.class, next).setup().get();
	}

	@Test
	public void settingsButtonOpensTheSettingsList() throws Exception {
		FragmentActivity page = settings(StandInSession.openMain(SPEAKER));
		assertTrue(StandInSession.texts(page.findViewById(R.id.vlist)).contains(SkinResourcesUtils.resolveString("setting_Send_us_feedback")));
	}

	@Test
	public void feedbackFilesATicketAtTheSupportDesk() throws Exception {
		FragmentActivity page = settings(StandInSession.openMain(SPEAKER));
		StandInSession.tapRow(page.findViewById(R.id.vlist), SkinResourcesUtils.resolveString("setting_Send_us_feedback"));
		// Gives the feedback page time to show before its fields are looked up.
		StandInSession.idle(300);
		((EditText) page.findViewById(R.id.et_subject)).setText("Radio stops after a minute");
		((EditText) page.findViewById(R.id.et_desc)).setText("The den speaker stops playing radio");
		((EditText) page.findViewById(R.id.et_email)).setText("owner.two@example.com");
		page.findViewById(R.id.feedback_send_audiopro).performClick();
		// Confirms the dialog that the send button opens. Without this, nothing is posted.
		ShadowDialog.getLatestDialog().findViewById(R.id.voption).performClick();
		// The latest dialog may have no message view while the send runs, hence the null check.
		StandInSession.until("the page thanks the user", () -> {
			TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
			return message != null && message.getText().toString().startsWith(SkinResourcesUtils.resolveString("setting_Thanks_for_your_feedback_"));
		});
		String ticket = null;
		for (String post : FeedbackStandIn.RECEIVED) {
			if (post.startsWith("/desk/api/v2/tickets.json ")) {
				ticket = new String(Files.readAllBytes(new File("target/feedback", post.substring(post.lastIndexOf(' ') + 1) + "-tickets.json.txt").toPath()), "UTF-8");
			}
		}
		assertTrue(ticket, ticket.contains("Radio stops after a minute") && ticket.contains("The den speaker stops playing radio"));
	}
}
