package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.zalsabex.SkinResourcesUtils;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: a speaker's USB disk in my music. With a disk inserted in the speaker stand-in (--usb), the
 * my-music page (FragTabMyMusicBar) shows the USB row with the disk's track count once the speaker
 * reports the disk; a tap opens the USB folder page (FragTabMusicUSBFolder), which lists the
 * speaker's USB tracks, and a tap on a track plays it there.
 */
@RunWith(RobolectricTestRunner.class)
public class FragTabMyMusicBarTest {

	private static final String SPEAKER = "http://127.0.0.156:49856";

	private FragmentActivity activity;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "USB Den", "--host", "127.0.0.156", "--port", "49856", "--usb"});
		System.setProperty("start.speaker", "127.0.0.156:49856");
	}

	private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			StandInSession.idle(100);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	/** The row views of the page's list, as its adapter makes them. */
	private static View row(ListView list, int titleId, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView title = v.findViewById(titleId);
			if (title != null && title.getText().toString().equals(text)) {
				return v;
			}
		}
		return null;
	}

	private static String sizeOf(View row) {
		return row == null ? "" : ((TextView) row.findViewById(R.id.vsize)).getText().toString();
	}

	@Test
	public void usbRowListsAndPlaysTheSpeakersUsbTracks() throws Exception {
		final DeviceItem d = StandInSession.select("USB Den");
		waitFor(() -> d.online, "the speaker reports its USB disk");
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		frame.setId(R.id.vfrag);
		activity.setContentView(frame);
		FragTabUtils.addFragment(activity, R.id.vfrag, new FragTabMyMusicBar(), false);
		StandInSession.idle(0);

		final ListView bar = shown().getView().findViewById(R.id.vlist);
		final String usb = SkinResourcesUtils.resolveString("mymusic_USB_Disk");
		waitFor(() -> sizeOf(row(bar, R.id.vtitle, usb)).startsWith("4"), "the USB row counts the disk's 4 tracks");
		row(bar, R.id.vtitle, usb).performClick();
		StandInSession.idle(0);
		assertTrue("the USB folder page opens", shown() instanceof FragTabMusicUSBFolder);

		final ListView tracks = shown().getView().findViewById(R.id.vlist);
		waitFor(() -> tracks.getAdapter().getCount() == 4, "the USB folder lists the disk's tracks");
		row(tracks, R.id.vsong_name, "USB track 3").performClick();
		waitFor(() -> playerStatus().contains("\"plicurr\":\"3\""), "the speaker plays the third USB track");
		assertTrue(playerStatus().contains("\"status\":\"play\""));
	}

	private static String playerStatus() {
		try {
			return StandInSession.get(SPEAKER + "/httpapi.asp?command=getPlayerStatus", null);
		} catch (Exception e) {
			return "";
		}
	}
}
