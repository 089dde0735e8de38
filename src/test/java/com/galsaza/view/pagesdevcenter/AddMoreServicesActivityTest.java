package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: Add More Services, from the start: a service switched off there leaves the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AddMoreServicesActivityTest {

	private static final String SPEAKER = "Services Den";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.27.51");
		StandInSession.start(SPEAKER, "127.0.27.52", 49322);
	}

	@Test
	public void serviceSwitchedOffLeavesTheMenu() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		View root = main.getWindow().getDecorView();
		// TIDAL must be in the menu first, so the final assertFalse shows that the switch removed
		// it.
		assertTrue(StandInSession.texts(root).contains("TIDAL"));
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("content_Add_More_Services"));
		Activity page = DeviceSettingsMenu.next(AddMoreServicesActivity.class);
		ListView outer = page.findViewById(R.id.vlist);
		// The page's outer list holds a second list, with the same id, in its first row. The
		// services and their switches are rows of that inner list.
		ListView services = outer.getAdapter().getView(0, null, outer).findViewById(R.id.vlist);
		StandInSession.row(services, "TIDAL").findViewById(R.id.vonoff).performClick();
		page.findViewById(R.id.vback).performClick();
		// A fixed wait, not a polled until(...), so the menu has time to change before the absence
		// is checked.
		StandInSession.idle(1500);
		assertFalse(StandInSession.texts(root).contains("TIDAL"));
	}
}
