package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: finding speakers and listing them. The app (TestWAApplication, then the main screen) runs
 * with two speaker stand-ins on the LAN; UpnpBrowseRegistryListener files each as a master in
 * WAUpnpDeviceManager, and the main screen's device list (once the first-start hint over it is
 * confirmed) shows both names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTwoSpeakersTest {

	private static final String KITCHEN = "Kitchen", BEDROOM = "Bedroom";

	@BeforeClass
	public static void startSpeakers() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", KITCHEN, "--host", "127.0.0.21", "--port", "49450"});
		speaker.SpeakerStandIn.main(new String[] {"--name", BEDROOM, "--host", "127.0.0.22", "--port", "49451"});
		// TestWAApplication starts no stand-in of its own and searches these two by unicast.
		System.setProperty("start.speaker", "127.0.0.21:49450,127.0.0.22:49451");
	}

	@Test
	public void bothSpeakersAreListedAsMasters() throws Exception {
		Activity main = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		long end = System.currentTimeMillis() + 60000;
		List<String> masters = new ArrayList<String>();
		while (masters.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			masters.clear();
			for (DeviceItem item : WAUpnpDeviceManager.getInstance().getMasterDevices()) {
				if (item.ip.equals("127.0.0.21") || item.ip.equals("127.0.0.22")) { // other stand-ins on this machine answer too
					masters.add(item.name + "@" + item.ip);
				}
			}
		}
		Collections.sort(masters);
		assertEquals("[Bedroom@127.0.0.22, Kitchen@127.0.0.21]", masters.toString());

		// On a first start the list stays hidden under a hint until the user confirms it.
		main.findViewById(R.id.vimg_know).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Set<String> listed = texts(main.findViewById(R.id.vdslv));
		assertTrue("device list shows both: " + listed, listed.contains(KITCHEN) && listed.contains(BEDROOM));
	}

	/** The texts of the visible text views under a view, list rows included. */
	static Set<String> texts(View view) {
		Set<String> out = new LinkedHashSet<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, Set<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText() != null) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) view), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
