package com.galsaza.action;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.DeviceViewNormalModeAdapter;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: grouping speakers (multiroom), from the device list with three speaker stand-ins. The
 * master row's group button opens the group dialog; checking a speaker and confirming joins it
 * to the master's group (the list then shows the masters only, and a drop's arrangement puts the
 * slave under its own master only), the master row's volume image opens the group volume dialog,
 * whose bar moves both speakers, and unchecking the speaker ungroups it.
 */
@RunWith(RobolectricTestRunner.class)
public class SlaveDeviceActionGroupTest {

	private static final String MASTER = "Group Master", SLAVE = "Group Slave", THIRD = "Group Third";

	@BeforeClass
	public static void startSpeakers() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", MASTER, "--host", "127.0.0.23", "--port", "49452"});
		speaker.SpeakerStandIn.main(new String[] {"--name", SLAVE, "--host", "127.0.0.24", "--port", "49453"});
		speaker.SpeakerStandIn.main(new String[] {"--name", THIRD, "--host", "127.0.0.25", "--port", "49454"});
		System.setProperty("start.speaker", "127.0.0.23:49452,127.0.0.24:49453,127.0.0.25:49454");
	}

	@Test
	public void aSpeakerIsGroupedItsGroupVolumeSetAndUngrouped() throws Exception {
		final MusicContentPagersActivity main = MainScreen.open();
		MainScreen.row(main, THIRD);
		// The speaker that joins is the one the play view shows.
		MainScreen.row(main, SLAVE).findViewById(R.id.vsong_album).performClick();
		MainScreen.row(main, MASTER).findViewById(R.id.vdevice_group).performClick();
		tapInGroupDialog(SLAVE);
		MainScreen.await("the master's group holds the slave", () -> slaveList("127.0.0.23:49452").contains("\"name\":\"" + SLAVE + "\""));
		MainScreen.await("the list shows the masters only", () -> listed(main).size() == 2 && listed(main).containsAll(Arrays.asList(MASTER + ":0", THIRD + ":0")));
		// A drop on the list arranges its rows with arrangeDevices: each master is followed by its own slaves only.
		DeviceViewNormalModeAdapter adapter = (DeviceViewNormalModeAdapter) ((AdapterView<?>) main.findViewById(R.id.vdslv)).getAdapter();
		List<String> arranged = new ArrayList<String>();
		for (DeviceItem d : adapter.arrangeDevices(Arrays.asList(device(MASTER), device(THIRD), device(SLAVE)))) {
			arranged.add(d.name);
		}
		assertEquals(Arrays.asList(MASTER, SLAVE, THIRD), arranged);

		MainScreen.row(main, MASTER).findViewById(R.id.vdevice_select_volimg).performClick();
		ListView volumes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.vlist);
		assertEquals("the group bar and a bar for each speaker", 3, volumes.getAdapter().getCount());
		MainScreen.drag((SeekBar) volumes.getAdapter().getView(0, null, volumes).findViewById(R.id.vdevice_select_volseeker), 45);
		MainScreen.await("both speakers at 45", () -> volume("127.0.0.23:49452").equals("45") && volume("127.0.0.24:49453").equals("45"));
		ShadowDialog.getLatestDialog().dismiss();

		MainScreen.row(main, MASTER).findViewById(R.id.vdevice_group).performClick();
		tapInGroupDialog(SLAVE);
		MainScreen.await("the master's group is empty", () -> slaveList("127.0.0.23:49452").contains("\"slaves\":0"));
		MainScreen.await("the list shows three masters again", () -> listed(main).size() == 3 && listed(main).containsAll(Arrays.asList(MASTER + ":0", SLAVE + ":0", THIRD + ":0")));
	}

	/** Taps a speaker's row in the group dialog, then its confirm button. */
	private static void tapInGroupDialog(String name) throws InterruptedException {
		MainScreen.await("the group dialog opens", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			View row = options.getAdapter().getView(i, null, options);
			if (MainScreen.text(row.findViewById(R.id.tv_name)).equals(name)) {
				row.performClick();
			}
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
	}

	/** This test's speakers in the device list's rows, in order, each with its row type (0 master, 1 slave). */
	private static List<String> listed(MusicContentPagersActivity main) {
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.vdslv);
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.drag_handle_title);
			if (t != null && t.getText().toString().startsWith("Group ")) {
				out.add(t.getText().toString().trim() + ":" + list.getAdapter().getItemViewType(i));
			}
		}
		return out;
	}

	private static DeviceItem device(String name) {
		List<DeviceItem> all = new ArrayList<DeviceItem>(WAUpnpDeviceManager.getInstance().getAllDevices());
		all.addAll(WASlaveListDeviceManager.getInstance().getAllDevices());
		for (DeviceItem d : all) {
			if (name.equals(d.name)) {
				return d;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static String slaveList(String host) {
		try {
			return StandInSession.get("http://" + host + "/httpapi.asp?command=multiroom:getSlaveList", null);
		} catch (Exception e) {
			return "";
		}
	}

	private static String volume(String hostPort) {
		try {
			String s = StandInSession.get("http://" + hostPort + "/httpapi.asp?command=getPlayerStatus", null);
			int at = s.indexOf("\"vol\":\"") + 7;
			return s.substring(at, s.indexOf('"', at));
		} catch (Exception e) {
			return "";
		}
	}
}
