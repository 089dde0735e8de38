package com.galsaza.view.pagesdevcenter.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import services.FeedbackStandIn;

/**
 * Job: feedback and logs, as the user sends one. From the main screen's Settings button to the
 * settings list's feedback row and the feedback page: a form without a subject, then one with a
 * bad e-mail, is refused on the page; a full one fetches the speaker's log, files a ticket at the
 * support desk and sends the feedback with that log to the log server (both the services stand-in),
 * and the page shows the log server's confirmation id.
 */
@RunWith(RobolectricTestRunner.class)
public class SendDebugLogFragmentTest {

	private static final String SPEAKER = "Feedback Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.26.1");
		StandInSession.start(SPEAKER, "127.0.26.9", 49619);
	}

	@Test
	public void feedbackWithTheSpeakersLogReachesTheServersAndShowsTheConfirmation() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		main.findViewById(R.id.vset_local).performClick();
		Activity page = DeviceSettingsMenu.next(LocalSettingActivity.class);
		StandInSession.tapRow(page.findViewById(R.id.vlist), SkinResourcesUtils.resolveString("setting_Send_us_feedback"));
		// Lets the feedback page open before its fields are looked up.
		StandInSession.idle(100);
		EditText description = page.findViewById(R.id.et_desc);
		description.setText("The kitchen speaker stops after a minute");
		page.findViewById(R.id.feedback_send_audiopro).performClick();
		// Only the description is filled in, so the subject check refuses the form first.
		assertEquals(SkinResourcesUtils.resolveString("setting_Please_enter_the_subject_of_the_problem"), dialogMessage());
		// Closes the message so the next dialogMessage() reads a new dialog rather than this one.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dlg).performClick();

		((EditText) page.findViewById(R.id.et_subject)).setText("Playback stops");
		((EditText) page.findViewById(R.id.et_email)).setText("owner@example");
		// "owner@example" has no top-level domain, so the e-mail check refuses it.
		page.findViewById(R.id.feedback_send_audiopro).performClick();
		assertEquals(SkinResourcesUtils.resolveString("setting_Please_enter_a_valid_email_address_"), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dlg).performClick();
		assertTrue("nothing sent yet: " + FeedbackStandIn.RECEIVED, FeedbackStandIn.RECEIVED.isEmpty());

		((EditText) page.findViewById(R.id.et_email)).setText("owner@example.com");
		page.findViewById(R.id.feedback_send_audiopro).performClick();
		// The send starts only after the dialog's option is tapped; the thanks is awaited below
		// rather than asserted at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.voption).performClick();
		final String thanks = SkinResourcesUtils.resolveString("setting_Thanks_for_your_feedback_");
		StandInSession.until("the page thanks", () -> dialogMessage().startsWith(thanks));
		String got = FeedbackStandIn.RECEIVED.toString();
		// Exactly two requests are expected: the ticket at the desk and the feedback at the log
		// server.
		assertEquals(got, 2, FeedbackStandIn.RECEIVED.size());
		assertTrue(got, got.contains("/desk/api/v2/tickets.json "));
		// RECEIVED lists each request as its path followed by a number. This keeps the number
		// after /log/feedback, which the page shows padded to five digits, so 42 becomes FB-00042.
		String feedback = got.replaceAll(".*/log/feedback (\\d+).*", "$1");
		assertTrue(dialogMessage(), dialogMessage().contains(String.format("FB-%05d", Integer.parseInt(feedback))));
		String report = new String(Files.readAllBytes(new File("target/feedback", feedback + "-feedback.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue("the report carries the speaker's log: " + report, report.contains("\"subject\":\"Playback stops\"")
				&& report.contains("\"logFileName\":\"master-" + SPEAKER) && report.contains("\"content\":\"speaker stand-in log"));
		String ticket = got.replaceAll(".*/desk/api/v2/tickets.json (\\d+).*", "$1");
		String filed = new String(Files.readAllBytes(new File("target/feedback", ticket + "-tickets.json.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue("the ticket names the sender: " + filed, filed.contains("\"requester\":{") && filed.contains("\"email\":\"owner@example.com\""));
	}

	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A missing or closed dialog gives "", so a dismissed message never matches a later check.
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
		return message == null ? "" : message.getText().toString();
	}
}
