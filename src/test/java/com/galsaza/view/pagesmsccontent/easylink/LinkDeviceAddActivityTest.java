package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.Splash2Activity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkSearchDevices;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkWPS;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Setting a new speaker up on Wi-Fi from the start, the EZLink flow: no speaker is known, so the
 * splash opens the set-up screen; the user turns the new speaker on (in setup mode), taps "Add
 * device", types the password of the phone's network "Home", passes the WPS step, and the config
 * step sends both to the speaker, which joins, is found, and the success step shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkDeviceAddActivityTest {

	private static final String HOST = "127.0.0.53";
	private static final int PORT = 49620;
	private static final String PASSWORD = "Schl\u00fcssel 7";

	/**
	 * The phone's network holds just the new speaker's address (no stand-in of another test on
	 * this machine); nothing answers there until it is turned on.
	 */
	@BeforeClass
	public static void setupAddress() {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("start.speaker", HOST + ":" + PORT);
		System.setProperty("speaker.setup.host", HOST);
		System.setProperty("speaker.setup.ezlink.port", "" + PORT);
	}

	@Test
	public void startSetsANewSpeakerUpWithTheTypedPassword() throws Exception {
		Robolectric.buildActivity(Splash2Activity.class).setup();
		Robolectric.buildActivity(MusicContentPagersActivity.class, started(MusicContentPagersActivity.class)).setup();
		Intent link = started(LinkDeviceAddActivity.class);
		assertEquals("home oncreated", link.getStringExtra("LinkLoader"));
		LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class, link).setup().get();

		View search = await(activity, FragEasyLinkSearchDevices.class);
		View add = search.findViewById(R.id.btn_dev_add);
		long end = System.currentTimeMillis() + 30000;
		while (add.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			idle(200);
		}
		assertEquals("no speaker found: Add device shows", View.VISIBLE, add.getVisibility());
		String status = ((TextView) search.findViewById(R.id.txt_hint_dev_status)).getText().toString();
		assertTrue(status, status.contains("Your phone is connected to Home,"));
		speaker.SpeakerStandIn.main(new String[] {"--name", "New Speaker", "--host", HOST, "--port", "" + PORT, "--setup"});
		add.performClick();

		View pwd = await(activity, FragEasyLinkInputPwd.class);
		((EditText) pwd.findViewById(R.id.edit_router_pwd)).setText(PASSWORD);
		pwd.findViewById(R.id.veasy_link_next).performClick();
		await(activity, FragEasyLinkWPS.class).findViewById(R.id.veasy_link_next).performClick();

		View success = await(activity, FragEasyLinkSuccess.class);
		TextView hint = (TextView) success.findViewById(R.id.vezlink_success_hinta);
		assertEquals(View.VISIBLE, ((View) hint.getParent()).getVisibility());
		assertEquals("New Speaker", activity.getCurrentDevice().name);
		assertEquals(HOST, activity.getCurrentDevice().ip);
		assertEquals("OK", ask("wlanGetConnectState"));
		assertTrue(ask("GetCurrentWirelessConnect").contains("\"ssid\":\"486F6D65\""));
		assertTrue(ask("getNetwork").contains("\"psk\":\"" + PASSWORD + "\""));
		success.findViewById(R.id.veasy_link_next).performClick();
		assertTrue("Finish closes the set-up screen", activity.isFinishing());
	}

	/** The app's intent that starts the given activity, waiting while the splash's thread starts it. */
	public static Intent started(Class<? extends Activity> activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle(100);
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
				return i;
			}
		}
		throw new AssertionError(activity.getSimpleName() + " not started");
	}

	/** The view of the step the set-up screen shows, once it is of the given class. */
	public static View await(LinkDeviceAddActivity activity, Class<? extends Fragment> step) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		Fragment f = null;
		while (System.currentTimeMillis() < end) {
			f = activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
			if (step.isInstance(f) && f.getView() != null) {
				return f.getView();
			}
			idle(200);
		}
		throw new AssertionError("step " + step.getSimpleName() + " not reached; showing " + f);
	}

	/** Lets background threads work while the main looper runs what is due, its clock moving on. */
	public static void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String ask(String command) throws Exception {
		try (InputStream in = new URL("http://" + HOST + ":" + PORT + "/httpapi.asp?command=" + command).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
