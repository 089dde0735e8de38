package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: renaming a speaker. From the device list's settings menu, "Rename" opens the naming
 * screen; an empty name typed in its editor is refused with a message, and a typed name, once
 * done, is the speaker's name and shows on its device-list row.
 */
@RunWith(RobolectricTestRunner.class)
public class AliasSettingActivityTest {

	/**
	 * The api calls below add ":49612", so this host and the port given to start must stay paired.
	 */
	private static final String HOST = "127.0.26.2";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start("Porch Speaker", HOST, 49612);
	}

	@Test
	public void aTypedNameReachesTheSpeakerAndItsRowAndAnEmptyOneIsRefused() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain("Porch Speaker");
		DeviceSettingsMenu.open(main, "Porch Speaker", "devicelist_Rename");
		Activity screen = DeviceSettingsMenu.next(AliasSettingActivity.class);
		ListView names = (ListView) screen.findViewById(R.id.vlist);

		// The empty name goes first. The message and the speaker's unchanged name then show it was
		// refused before any valid rename.
		type(names, "");
		assertEquals("adddevice_Content_is_empty", MainScreen.text(ShadowToast.getLatestToast().getView().findViewById(R.id.vtitle)));
		// The speaker still has its first name, so the empty one never reached it.
		assertTrue(StandInSession.api(HOST + ":49612", "getStatusEx").contains("\"DeviceName\":\"Porch Speaker\""));

		type(names, "Garden Room");
		screen.findViewById(R.id.btn_done).performClick();
		// The rename reaches the speaker asynchronously, so the status is polled rather than read
		// once.
		StandInSession.until("the speaker is renamed", () -> StandInSession.api(HOST + ":49612", "getStatusEx").contains("\"DeviceName\":\"Garden Room\""));
		// Looks up the device-list row by the new name, which is the row check.
		MainScreen.row(main, "Garden Room");
	}

	/** Opens the custom-name editor (its row), types the name and confirms it. */
	private static void type(ListView names, String name) throws InterruptedException {
		// The row opens a dialog. The waits let it show before getLatestDialog() is read, and let
		// the confirm take effect.
		StandInSession.tapRow(names, "adddevice_Custom_Name");
		StandInSession.idle(100);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.valias)).setText(name);
		ShadowDialog.getLatestDialog().findViewById(R.id.vconfirm).performClick();
		StandInSession.idle(100);
	}
}
