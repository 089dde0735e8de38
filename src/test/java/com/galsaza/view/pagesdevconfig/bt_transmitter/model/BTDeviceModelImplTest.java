package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesdevconfig.bt_transmitter.BTSpeakersSettingActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.widget.FragBTDevicesInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: device settings, BT transmitter. From the device list's settings menu the Bluetooth
 * setting starts the speaker stand-in's transmitter and opens the search screen; its scan (the
 * app's model polling the speaker) lists the two devices around (by name), and the one tapped
 * is connected: the speaker pairs with it, keeps it in its history, and the screen moves on to the
 * connected devices.
 */
@RunWith(RobolectricTestRunner.class)
public class BTDeviceModelImplTest {

	private static final String IP = "127.0.26.6";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start("Porch", IP, 49616);
	}

	@Test
	public void scanListsTwoHeadphonesAndTheTappedOneIsConnected() throws Exception {
		DeviceSettingsMenu.open(StandInSession.openMain("Porch"), "Porch", "devicelist_Bluetooth_Setting");
		final Activity bt = DeviceSettingsMenu.next(BTSpeakersSettingActivity.class);
		StandInSession.until("scan result listed", () -> StandInSession.texts(bt.findViewById(R.id.vlist)).contains("Stand-in Car Kit"));
		assertTrue(StandInSession.texts(bt.findViewById(R.id.vlist)).contains("Stand-in Headphones"));

		StandInSession.tapRow(bt.findViewById(R.id.vlist), "Stand-in Car Kit");
		StandInSession.until("paired", () -> StandInSession.api(IP + ":49616", "getbtpairstatus").contains("\"result\":2"));
		StandInSession.until("history", () -> StandInSession.api(IP + ":49616", "getbthistory").contains("Stand-in Car Kit"));
		StandInSession.until("the connected devices are shown", () -> info(bt) != null
				&& StandInSession.texts(info(bt)).contains("devicelist_Bluetooth_Devices") && StandInSession.texts(info(bt)).contains("Stand-in Car Kit"));
		// the connected one is marked in the theme's colour
		ListView devices = (ListView) info(bt).findViewById(R.id.vlist);
		TextView name = (TextView) devices.getAdapter().getView(0, null, devices).findViewById(R.id.tv_name);
		assertEquals("Stand-in Car Kit", name.getText().toString());
		assertEquals(bt.getResources().getColor(R.color.prog_fg), name.getCurrentTextColor());
	}

	/** The view of the connected-devices page, once shown. */
	static View info(Activity bt) {
		for (Fragment f : ((FragmentActivity) bt).getSupportFragmentManager().getFragments()) {
			if (f instanceof FragBTDevicesInfo) {
				return f.getView();
			}
		}
		return null;
	}
}
