package com.galsaza.view.pagesdevcenter.equalizersettings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.SeekBar;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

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

	private static final String IP = "127.0.0.161";
	private static final int PORT = 49761;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start("EQ Lounge", IP, PORT);
	}

	@Test
	public void eqShowsTheSpeakersValuesAndSetsAStep() throws Exception {
		speaker.Uart uart = speaker.Uart.of(IP, PORT);
		uart.eqTreble = 8;
		DeviceSettingsMenu.open(IP, "devicelist_EQ");
		Activity eq = DeviceSettingsMenu.next(ContainerActivity.class);
		SeekBar bass = (SeekBar) eq.findViewById(R.id.vseekbar1), treble = (SeekBar) eq.findViewById(R.id.vseekbar2);
		long end = System.currentTimeMillis() + 15000;
		while (treble.getProgress() != 8 && System.currentTimeMillis() < end) {
			StandInSession.idle(100);
		}
		assertEquals(8, treble.getProgress());
		assertEquals(5, bass.getProgress());

		eq.findViewById(R.id.vbtn2).performClick();
		while (uart.eqBass != 6 && System.currentTimeMillis() < end) {
			StandInSession.idle(100);
		}
		assertEquals(6, uart.eqBass);
		assertEquals(6, bass.getProgress());
	}
}
