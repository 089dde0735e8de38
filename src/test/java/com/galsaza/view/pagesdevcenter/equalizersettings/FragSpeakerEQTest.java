package com.galsaza.view.pagesdevcenter.equalizersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.SeekBar;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: device settings, EQ (bass and treble) over the speaker's UART pass-through port. From the
 * device list's settings menu, the EQ screen shows the values the speaker answers, and a step
 * sent from it is kept by the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class FragSpeakerEQTest {

	private static final String IP = "127.0.26.5";
	private static final int PORT = 49615;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start("EQ Lounge", IP, PORT);
	}

	@Test
	public void eqShowsTheSpeakersValuesAndSetsAStep() throws Exception {
		speaker.Uart uart = speaker.Uart.of(IP, PORT);
		uart.eqTreble = 8;
		DeviceSettingsMenu.open(StandInSession.openMain("EQ Lounge"), "EQ Lounge", "devicelist_EQ");
		Activity eq = DeviceSettingsMenu.next(ContainerActivity.class);
		final SeekBar bass = (SeekBar) eq.findViewById(R.id.vseekbar1), treble = (SeekBar) eq.findViewById(R.id.vseekbar2);
		StandInSession.until("the speaker's treble shown", () -> treble.getProgress() == 8);
		assertEquals(5, bass.getProgress());

		eq.findViewById(R.id.vbtn2).performClick();
		StandInSession.until("the speaker keeps the bass step", () -> uart.eqBass == 6);
		assertEquals(6, bass.getProgress());
	}

	@Test
	public void aLinkTheSpeakerDropsIsNoLongerRead() throws Exception {
		speaker.Uart uart = speaker.Uart.of(IP, PORT);
		DeviceSettingsMenu.open(StandInSession.openMain("EQ Lounge"), "EQ Lounge", "devicelist_EQ");
		Activity eq = DeviceSettingsMenu.next(ContainerActivity.class);
		final SeekBar treble = (SeekBar) eq.findViewById(R.id.vseekbar2);
		StandInSession.until("the speaker's treble shown", () -> treble.getProgress() == uart.eqTreble);
		final Set<Thread> readers = readers();
		assertFalse(readers.isEmpty());

		// The speaker's microcontroller restarts and resets the link: the app's reader of that
		// link ends instead of failing on it over and over.
		uart.reset();
		StandInSession.until("the readers of the dropped link end", () -> {
			for (Thread t : readers) {
				if (t.isAlive()) return false;
			}
			return true;
		});
	}

	/** The app's threads that read a UART link. */
	private static Set<Thread> readers() {
		Set<Thread> out = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				if (f.getClassName().endsWith(".NIOUartClient") && f.getMethodName().equals("pollEvents")) out.add(e.getKey());
			}
		}
		return out;
	}
}
