package com.galsaza.view.pagesdevcenter.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import services.FeedbackStandIn;

/**
 * Job: feedback and logs, as the user sends one. From the main screen's Settings button to the
 * settings list's feedback row and the feedback page: a form without a subject, then one with a
 * bad e-mail, is refused on the page; a full one fetches the speaker's log, files a ticket at the
 * support desk and sends the feedback to the log server (both the services stand-in), and the page
 * shows the log server's confirmation id.
 */
@RunWith(RobolectricTestRunner.class)
public class SendDebugLogFragmentTest {

	private static final String SPEAKER = "Feedback Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.91", 49791);
	}

	@Test
	public void feedbackWithTheSpeakersLogReachesTheServersAndShowsTheConfirmation() throws Exception {
		Activity main = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		StandInSession.select(SPEAKER);
		main.findViewById(R.id.vset_local).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(LocalSettingActivity.class, settings).setup().get();
		ListView list = page.findViewById(R.id.vlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.vtitle)).getText().toString().equals(SkinResourcesUtils.resolveString("setting_Send_us_feedback"))) {
				row.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		EditText description = page.findViewById(R.id.et_desc);
		description.setText("The kitchen speaker stops after a minute");
		page.findViewById(R.id.feedback_send_audiopro).performClick();
		assertEquals(SkinResourcesUtils.resolveString("setting_Please_enter_the_subject_of_the_problem"), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dlg).performClick();

		((EditText) page.findViewById(R.id.et_subject)).setText("Playback stops");
		((EditText) page.findViewById(R.id.et_email)).setText("owner@example");
		page.findViewById(R.id.feedback_send_audiopro).performClick();
		assertEquals(SkinResourcesUtils.resolveString("setting_Please_enter_a_valid_email_address_"), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dlg).performClick();
		assertTrue("nothing sent yet: " + FeedbackStandIn.RECEIVED, FeedbackStandIn.RECEIVED.isEmpty());

		((EditText) page.findViewById(R.id.et_email)).setText("owner@example.com");
		page.findViewById(R.id.feedback_send_audiopro).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.voption).performClick();
		String thanks = SkinResourcesUtils.resolveString("setting_Thanks_for_your_feedback_");
		long end = System.currentTimeMillis() + 40000;
		while (!dialogMessage().startsWith(thanks) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		String got = FeedbackStandIn.RECEIVED.toString();
		assertEquals(got, 2, FeedbackStandIn.RECEIVED.size());
		assertTrue(got, got.contains("/desk/api/v2/tickets.json "));
		String feedback = got.replaceAll(".*/log/feedback (\\d+).*", "$1");
		assertTrue(dialogMessage(), dialogMessage().startsWith(thanks) && dialogMessage().contains(String.format("FB-%05d", Integer.parseInt(feedback))));
		assertTrue("the speaker's log was fetched", new java.io.File(com.galsaza.action.log.LogContextUtil.firmwareLogDir).list().length > 0);
	}

	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
		return message == null ? "" : message.getText().toString();
	}
}
