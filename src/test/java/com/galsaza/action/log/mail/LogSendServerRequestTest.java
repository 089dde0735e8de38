package com.galsaza.action.log.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.action.log.FeedbackSharePref;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.app.StandInSession;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.FeedbackStandIn;

/**
 * Feedback and logs besides the feedback page: a feedback kept for later (FeedbackSharePref) is
 * sent by the app's own poll on a later tick and then forgotten. The log server is the services
 * stand-in (galsaza.log.server.url).
 */
@RunWith(RobolectricTestRunner.class)
public class LogSendServerRequestTest {

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.26.1");
		// The app is given a speaker address, but no speaker is started in this test.
		System.setProperty("start.speaker", "127.0.26.10:49620");
	}

	@Before
	public void nothingReceived() {
		// RECEIVED is shared, so each test starts with it empty and sees only its own requests.
		FeedbackStandIn.RECEIVED.clear();
	}

	/** Each request the log server got: "PATH BODY". */
	private static List<String> received() throws IOException {
		List<String> out = new ArrayList<String>();
		for (String r : FeedbackStandIn.RECEIVED) {
			// Each entry is "PATH ID"; the body is read from a file named from both. For example,
			// "/log/logs 12" reads target/feedback/12-logs.txt and yields "/logs " plus that body.
			String[] p = r.split(" ");
			File f = new File("target/feedback", p[1] + "-" + p[0].substring(p[0].lastIndexOf('/') + 1) + ".txt");
			out.add(p[0].substring("/log".length()) + " " + new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
		return out;
	}

	/** A feedback kept for later is uploaded by the app's poll (every 3 s, after two ticks) and then cleared. */
	@Test
	public void keptFeedbackIsSentOnALaterTickAndCleared() throws Exception {
		LogInfoItem item = new LogInfoItem();
		item.subject = "Sent later";
		FeedbackSharePref.getInstance().saveFeedback(item);
		assertTrue(FeedbackSharePref.getInstance().hasFeedback());
		// At most 20 s: the poll runs every 3 s and sends after two ticks, about 6 s.
		long end = System.currentTimeMillis() + 20000;
		// Waits until the upload has arrived and the kept feedback is also cleared; either alone
		// is not enough.
		while ((received().isEmpty() || FeedbackSharePref.getInstance().hasFeedback()) && System.currentTimeMillis() < end) {
			StandInSession.idle(200);
		}
		// Exactly one upload: the feedback must not be sent again on later ticks.
		assertEquals(1, received().size());
		assertTrue(received().get(0), received().get(0).startsWith("/logs {") && received().get(0).contains("\"subject\":\"Sent later\""));
		assertFalse("cleared once sent", FeedbackSharePref.getInstance().hasFeedback());
	}
}
