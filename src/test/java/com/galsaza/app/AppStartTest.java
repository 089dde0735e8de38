package com.galsaza.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start, as a user meets it: the app (its real WAApplication, then the launcher
 * Splash2Activity) under Robolectric, with a speaker stand-in running on this machine. The splash
 * opens the main screen, whose device list comes to show the speaker by its name.
 *
 * The README's start command runs this with -Dstart.speaker=HOST:PORT for a stand-in it started
 * itself; without it, the test starts one in this process. What each screen shows goes to
 * target/start/report.txt, with a PNG of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/**
	 * Also the name given to a speaker this test starts itself.
	 */
	static final String SPEAKER_NAME = System.getProperty("start.speaker.name", "Living Room");
	private static final File REPORT_DIR = new File("target/start");
	/**
	 * Set before the start is tried, so a failed start is not retried within the JVM.
	 */
	private static boolean speakerStarted;

	/** This machine's first non-loopback IPv4 address: the phone's Wi-Fi address in the run. */
	static Inet4Address phoneAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Down and loopback interfaces are passed over; the first IPv4 address of the
				// first up interface wins, in NetworkInterface's listing order.
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address) {
						return (Inet4Address) a;
					}
				}
			}
			// With no such address, loopback is used.
			return (Inet4Address) InetAddress.getByName("127.0.0.1");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the speaker stand-in unless the start command gave one; the UPnP search also asks it by unicast. */
	static synchronized void ensureSpeaker() {
		if (speakerStarted) {
			return;
		}
		speakerStarted = true;
		// With -Dstart.log=true, Robolectric's log goes to standard output.
		if (Boolean.getBoolean("start.log")) {
			ShadowLog.stream = System.out;
		}
		String given = System.getProperty("start.speaker");
		if (given == null) {
			String host = phoneAddress().getHostAddress();
			// Port 0 gets a free port from the system; the socket closes at the end of the try so
			// that the speaker can bind that port.
			try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, InetAddress.getByName(host))) {
				given = host + ":" + free.getLocalPort();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			try {
				speaker.SpeakerStandIn.main(new String[] {"--name", SPEAKER_NAME, "--host", host, "--port", given.substring(host.length() + 1)});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// Set for a given start.speaker too, which may hold several HOST:PORT pairs separated by
		// commas.
		System.setProperty("upnp.search.unicast", given);
		// startServices sets services.started, so services a test class already started are not
		// started twice; port 0 takes any free port.
		if (!Boolean.getBoolean("services.started")) {
			try {
				services.ServiceStandIn.start(phoneAddress().getHostAddress(), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void startReachesMainScreenWithTheSpeakerInTheDeviceList() throws Exception {
		REPORT_DIR.mkdirs();
		StringBuilder report = new StringBuilder();
		Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
		report(report, splash);

		// Runs the main looper's clock 2600 ms on before the started activities are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		// The splash opens the main screen, then (from a thread) the device-add screen on top of it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Other started activities, such as the device-add screen, are passed over.
		while (next != null && !MusicContentPagersActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue("the splash opens the main screen", next != null);
		Activity main = Robolectric.buildActivity(MusicContentPagersActivity.class, next).setup().get();
		// Runs what the main screen posted while starting before the hint is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		// On a first start the device list stays hidden under a hint until the user taps "I got it".
		main.findViewById(R.id.vimg_know).performClick();
		View list = main.findViewById(R.id.vdslv);

		try {
			StandInSession.until("the device list shows " + SPEAKER_NAME, () -> StandInSession.texts(list).contains(SPEAKER_NAME));
		} finally {
			// The report is written whether or not the speaker shows.
			StandInSession.idle(250);
			report(report, main);
			try (FileWriter w = new FileWriter(new File(REPORT_DIR, "report.txt"))) {
				w.write(report.toString());
			}
			System.out.println(report);
		}
		assertTrue("device list shows " + SPEAKER_NAME, StandInSession.texts(list).contains(SPEAKER_NAME));
	}

	private static void report(StringBuilder report, Activity activity) {
		View root = activity.getWindow().getDecorView();
		report.append("== ").append(activity.getClass().getName()).append('\n');
		for (String t : StandInSession.texts(root)) {
			report.append("   ").append(t).append('\n');
		}
		try {
			// Before a layout pass the root has zero size; 480 by 800 keeps createBitmap from
			// getting a zero size.
			int w = root.getWidth() > 0 ? root.getWidth() : 480;
			int h = root.getHeight() > 0 ? root.getHeight() : 800;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(REPORT_DIR, activity.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			report.append("   (screen: ").append(png.getPath()).append(")\n");
		} catch (Exception | LinkageError e) {
			report.append("   (no PNG: ").append(e).append(")\n");
		}
	}
}
