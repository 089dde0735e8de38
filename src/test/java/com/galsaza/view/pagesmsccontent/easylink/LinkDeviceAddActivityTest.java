package com.galsaza.view.pagesmsccontent.easylink;

import static com.galsaza.app.StandInSession.started;
import static com.galsaza.app.StandInSession.texts;
import static com.galsaza.app.StandInSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.Splash2Activity;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkSearchDevices;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkWPS;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job ezlink-start: no speaker is known, so the start opens the set-up screen; the user turns the
 * new speaker on (in setup mode), taps "Add device", types the password of the phone's network
 * "Home", passes the WPS step, and the config step sends both to the speaker, which joins and is
 * listed.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkDeviceAddActivityTest {

	private static final String HOST = "127.0.28.3";
	private static final int PORT = 49283;
	private static final String SPEAKER = "Porch Speaker";
	/**
	 * A non-ASCII letter and a space, so the check below proves the typed password reaches the
	 * speaker unchanged.
	 */
	private static final String PASSWORD = "Schl\u00fcssel 7";

	/** The phone's network holds just the new speaker's address; nothing answers there until it is turned on. */
	@BeforeClass
	public static void setupAddress() {
		System.setProperty("upnp.search.multicast", "false");
		// The start speaker and the set-up host both point at the new speaker's address, where
		// nothing answers yet, so the start finds no speaker and opens the set-up screen.
		System.setProperty("start.speaker", HOST + ":" + PORT);
		System.setProperty("speaker.setup.host", HOST);
		System.setProperty("speaker.setup.ezlink.port", "" + PORT);
	}

	@Test
	public void startSetsANewSpeakerUpWithTheTypedPassword() throws Exception {
		Robolectric.buildActivity(Splash2Activity.class).setup();
		// Each screen is built from the intent started returns for its class, so each opens with
		// the intent the app started it with.
		MusicContentPagersActivity main = Robolectric.buildActivity(MusicContentPagersActivity.class, started(MusicContentPagersActivity.class)).setup().get();
		LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class, started(LinkDeviceAddActivity.class)).setup().get();

		View search = step(activity, FragEasyLinkSearchDevices.class);
		View add = search.findViewById(R.id.btn_dev_add);
		// Add device shows only once the search has found no speaker.
		until("no speaker found: Add device shows", () -> add.getVisibility() == View.VISIBLE);
		assertTrue(texts(search).toString(), texts(search).toString().contains("Your phone is connected to Home,"));
		// The speaker is turned on, in setup mode, only after the empty search and before Add
		// device is tapped, as a user would do it.
		speaker.SpeakerStandIn.main(new String[] {"--name", SPEAKER, "--host", HOST, "--port", "" + PORT, "--setup"});
		add.performClick();

		View pwd = step(activity, FragEasyLinkInputPwd.class);
		((EditText) pwd.findViewById(R.id.edit_router_pwd)).setText(PASSWORD);
		pwd.findViewById(R.id.veasy_link_next).performClick();
		step(activity, FragEasyLinkWPS.class).findViewById(R.id.veasy_link_next).performClick();

		View success = step(activity, FragEasyLinkSuccess.class);
		// The speaker reports the ssid hex-encoded, so the network name is checked in that form.
		assertTrue(StandInSession.api(HOST + ":" + PORT, "GetCurrentWirelessConnect").contains("\"ssid\":\"486F6D65\""));
		// The password is stored as typed, so the letter and the space must have come through.
		assertTrue(StandInSession.api(HOST + ":" + PORT, "getNetwork").contains("\"psk\":\"" + PASSWORD + "\""));
		assertEquals(SPEAKER + "@" + HOST, activity.getCurrentDevice().name + "@" + activity.getCurrentDevice().ip);
		success.findViewById(R.id.veasy_link_next).performClick();
		assertTrue("Finish closes the set-up screen", activity.isFinishing());
		// The new speaker must also be listed on the main screen.
		MainScreen.row(main, SPEAKER);
	}

	/** The view of the step the set-up screen shows, once it is of the given class. */
	public static View step(LinkDeviceAddActivity activity, Class<? extends Fragment> step) throws InterruptedException {
		// Both must hold: a fragment of the class in the frame, and its view, which is still null
		// until the fragment has built it.
		until("step " + step.getSimpleName(), () -> step.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame))
				&& activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame).getView() != null);
		return activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame).getView();
	}
}
