package com.galsaza.action.updatefirmware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: firmware upgrade. The app's checker starts the upgrade on a speaker stand-in
 * (getMvRemoteUpdateStart), follows its status polling through preparing, installing and
 * verifying to burning, then polls the burn percent up to 100.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareVersionNewCheckerTest {

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Attic", "--host", "127.0.0.27", "--port", "49456"});
		System.setProperty("start.speaker", "127.0.0.27:49456");
	}

	@Test
	public void upgradeRunsFromStartToFullBurn() throws Exception {
		final List<String> events = new ArrayList<String>();
		FirmwareVersionNewChecker.startUpdate("127.0.0.27", new FirmwareVersionNewChecker.OnUpdateStatusListener() {
			public void onProgress(int value) {
				if (value == 100 || !events.contains("progress")) events.add(value == 100 ? "100" : "progress");
			}
			public void onPreparing() { add("preparing"); }
			public void onDownloading() { add("downloading"); }
			public void onInstalling() { add("installing"); }
			public void onVerifying() { add("verifying"); }
			public void onStatusFailed() { add("statusFailed"); }
			public void onRebooting() { add("rebooting"); }
			public void onBurning() { add("burning"); }
			public void onStart() { add("start"); }
			public void onStartFailed() { add("startFailed"); }
			public void onPercentStart() { add("percentStart"); }
			public void onPercentFailed() { add("percentFailed"); }
			public void onFinished() { add("finished"); }

			/** Each kind once, in the order first heard. */
			void add(String e) {
				if (!events.contains(e)) events.add(e);
			}
		});
		long end = System.currentTimeMillis() + 40000;
		while (!events.contains("100") && !events.toString().contains("ailed") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals("[start, preparing, installing, verifying, burning, percentStart, progress, 100]", events.toString());
	}
}
