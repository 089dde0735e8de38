package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.View;

import java.io.File;

import com.galsaza.R;
import com.galsaza.app.DeviceSettingsMenu;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.utils.FirmwareUpdateWithApp.FileUtil;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDownloadService;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: firmware upgrade, from the start. A speaker stand-in offers a new version (option
 * --new-firmware, its update server the services stand-in); the app checks it there and fetches
 * it (CheckFirmware, FirmwareDownloadService), then offers it on the speaker's row and on the info
 * screen's firmware row; Update opens the upgrade screen, which runs download, write and reboot
 * until the speaker runs the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUpgradeActivityTest {

	private static final String IP = "127.0.26.7";
	private static final String NAME = "Upgrade Loft";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.26.1");
		speaker.SpeakerStandIn.main(new String[] {"--name", NAME, "--host", IP, "--port", "49617", "--new-firmware", "4.2.2000"});
		System.setProperty("start.speaker", IP + ":49617");
	}

	@Test
	public void offeredFirmwareIsInstalledFromTheInfoScreen() throws Exception {
		final MusicContentPagersActivity main = StandInSession.openMain(NAME);
		runStarted(FirmwareDownloadService.class);
		StandInSession.until("the phone has fetched the offered firmware", () -> fetched("SpeakerStandIn-4.2.2000.bin"));
		StandInSession.until("the speaker's row offers the update", () -> offered(main));
		DeviceSettingsMenu.open(main, NAME, "devicelist_Speaker_Info");
		AboutDeviceActivity about = DeviceSettingsMenu.next(AboutDeviceActivity.class);
		StandInSession.tapRow(about.findViewById(R.id.vlist), "devicelist_Firmware_Version");
		StandInSession.idle(300);
		View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(StandInSession.texts(offer).toString(), StandInSession.texts(offer).contains("devicelist_Find_new_version 4.2.2000"));
		StandInSession.tapText(offer, "devicelist_Upgrade");
		DeviceSettingsMenu.next(DeviceUpgradeActivity.class);
		StandInSession.until("the upgrade is done", () -> ShadowDialog.getLatestDialog() != null
				&& StandInSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("devicelist_Update_successful"));
		String status = StandInSession.api(IP + ":49617", "getStatusEx");
		assertTrue(status, status.contains("\"firmware\":\"4.2.2000\"") && status.contains("\"VersionUpdate\":\"0\""));
	}

	/** Opened again in a new run of the app, before a speaker is chosen, the upgrade screen says the speaker is not online. */
	@Test
	public void withNoSpeakerChosenTheScreenSaysItIsNotOnline() throws Exception {
		Robolectric.buildActivity(DeviceUpgradeActivity.class).setup();
		StandInSession.until("the not-online message", () -> ShadowDialog.getLatestDialog() != null
				&& StandInSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("devicelist_Device_aren_t_online"));
	}

	private static boolean offered(MusicContentPagersActivity main) {
		try {
			return MainScreen.row(main, NAME).findViewById(R.id.vdev_update_new).getVisibility() == View.VISIBLE;
		} catch (InterruptedException e) {
			return false;
		}
	}

	/** Whether the phone's firmware folder holds that file (in a speaker's folder). */
	private static boolean fetched(String name) {
		File[] speakers = new File(FileUtil.baseDir).listFiles();
		for (int i = 0; speakers != null && i < speakers.length; i++) {
			if (new File(speakers[i], name).exists()) {
				return true;
			}
		}
		return false;
	}

	/** What Android does with a service that the app started (Robolectric only records it): creates and starts it. */
	private static <T extends Service> void runStarted(Class<T> type) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(type, i).create().startCommand(0, 1);
				return;
			}
		}
		throw new AssertionError("the app did not start " + type.getSimpleName());
	}
}
