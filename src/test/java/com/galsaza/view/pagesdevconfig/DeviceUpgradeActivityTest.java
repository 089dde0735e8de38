package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.views.view.progress.ProgressWheel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: firmware upgrade. A speaker stand-in offers a new version (option --new-firmware); the app
 * reads the offer from its status, and the upgrade screen (DeviceUpgradeActivity, which the device
 * list and the info screen open for it) runs FirmwareNewUpdater through download and write to
 * done, waits out the reboot until the speaker reports the new version, and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUpgradeActivityTest {

	private static final String IP = "127.0.0.162";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Upgrade Loft", "--host", IP, "--port", "49762", "--new-firmware", "4.2.2000"});
		System.setProperty("start.speaker", IP + ":49762");
	}

	@Test
	public void upgradeRunsToDoneAndTheSpeakerComesBackWithTheNewVersion() throws Exception {
		DeviceItem device = StandInSession.select("Upgrade Loft");
		assertTrue(device.deviceProperty.hasVersionUpdate());
		assertEquals("4.2.2000", device.deviceProperty.newVersion);
		WAApplication.instance.selectedDevice = device;

		final DeviceUpgradeActivity upgrade = Robolectric.buildActivity(DeviceUpgradeActivity.class).setup().get();
		assertTrue("done", DeviceSettingsMenu.until(() -> ShadowDialog.getLatestDialog() != null
				&& DeviceSettingsMenu.has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "devicelist_Update_successful")));
		assertEquals(100, ((ProgressWheel) upgrade.findViewById(R.id.id_progresswheel)).currentProgress());
		assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.pg_reboot)).getProgress());
		String status = StandInSession.get("http://" + IP + ":49762/httpapi.asp?command=getStatusEx", null);
		assertTrue(status, status.contains("\"firmware\":\"4.2.2000\"") && status.contains("\"VersionUpdate\":\"0\""));
	}
}
