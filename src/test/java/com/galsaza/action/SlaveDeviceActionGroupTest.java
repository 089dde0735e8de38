package com.galsaza.action;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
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
 * Job: grouping speakers (multiroom), from the app's start with three speaker stand-ins. A
 * master row's Group button opens the group dialog; ticking a speaker, naming the group and OK
 * join it to the master's group on the speakers, and the device list shows it under its own
 * master with the other speaker still a master; unticking it and OK take it out again, and the
 * list shows it as a master.
 */
@RunWith(RobolectricTestRunner.class)
public class SlaveDeviceActionGroupTest {

	/**
	 * listed() keeps only rows whose title starts with "H5 ", so these names must keep that
	 * prefix.
	 */
	private static final String HALL = "H5 Hall", DEN = "H5 Den", ATTIC = "H5 Attic";

	@BeforeClass
	public static void startSpeakers() throws Exception {
		// Multicast stays on: a speaker that joins or leaves a group re-announces itself (NOTIFY) only so.
		speaker.SpeakerStandIn.main(new String[] {"--name", HALL, "--host", "127.0.25.2", "--port", "49502"});
		speaker.SpeakerStandIn.main(new String[] {"--name", DEN, "--host", "127.0.25.3", "--port", "49503"});
		speaker.SpeakerStandIn.main(new String[] {"--name", ATTIC, "--host", "127.0.25.4", "--port", "49504"});
		// Each host:port here must match one of the speakers started above.
		System.setProperty("start.speaker", "127.0.25.2:49502,127.0.25.3:49503,127.0.25.4:49504");
	}

	@Test
	public void aSpeakerJoinsAMastersGroupShowsUnderItAndLeaves() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(HALL);
		MainScreen.row(main, DEN);
		MainScreen.row(main, ATTIC);

		Dialog group = groupDialog(main);
		tick(group, DEN);
		((EditText) group.findViewById(R.id.et_dev_name)).setText("H5 Party");
		group.findViewById(R.id.btn_confirm).performClick();
		StandInSession.until("the Hall's group holds the Den", () -> {
			String slaves = slaveList();
			// The count proves there is exactly one member, and the name proves it is the Den.
			return slaves.contains("\"slaves\":1") && slaves.contains(DEN);
		});
		StandInSession.until("the list shows the Den under the Hall, the Attic a master", () -> {
			List<String> rows = listed(main);
			// The Attic may come before or after the Hall, but the Den (type 1) must come right
			// after the Hall.
			return rows.equals(Arrays.asList(HALL + ":0", DEN + ":1", ATTIC + ":0")) || rows.equals(Arrays.asList(ATTIC + ":0", HALL + ":0", DEN + ":1"));
		});

		group = groupDialog(main);
		// The Den now shows ticked as a member, so a second tap unticks it.
		tick(group, DEN);
		group.findViewById(R.id.btn_confirm).performClick();
		StandInSession.until("the Hall's group is empty", () -> slaveList().contains("\"slaves\":0"));
		StandInSession.until("the list shows three masters", () -> {
			List<String> rows = listed(main);
			// Once the Den has left, the order of the three masters is not fixed, so only
			// membership is checked.
			return rows.size() == 3 && rows.containsAll(Arrays.asList(HALL + ":0", DEN + ":0", ATTIC + ":0"));
		});
	}

	@Test
	public void renamingAGroupLeavesTheListFollowingTheSpeakers() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(HALL);
		MainScreen.row(main, DEN);
		MainScreen.row(main, ATTIC);

		// Nothing is ticked, so only the name changes and the group stays empty.
		Dialog group = groupDialog(main);
		((EditText) group.findViewById(R.id.et_dev_name)).setText("H5 Lounge");
		group.findViewById(R.id.btn_confirm).performClick();
		StandInSession.until("the Hall's group is named", () -> StandInSession.api("127.0.25.2:49502", "getStatusEx").contains("H5 Lounge"));
		StandInSession.idle(1000);

		// The Den joins through the speaker's own API, not the app, so the list must follow a
		// change it did not make.
		StandInSession.api("127.0.25.3:49503", "multiroom:ConnectAP:127.0.25.2:");
		try {
			StandInSession.until("the list shows the Den, joined on the speakers, under the Hall", () -> listed(main).contains(DEN + ":1"));
		} finally {
			// Both tests share the speakers started once per class, so the group is undone even on
			// failure, leaving three masters.
			StandInSession.api("127.0.25.2:49502", "multiroom:Ungroup");
			StandInSession.until("the Hall's group is empty", () -> slaveList().contains("\"slaves\":0"));
		}
	}

	/** Taps the Hall row's Group button; returns the dialog it opens. */
	private static Dialog groupDialog(MusicContentPagersActivity main) throws InterruptedException {
		// Kept so that an earlier dialog that is still the latest is not taken for the new one.
		Dialog before = ShadowDialog.getLatestDialog();
		MainScreen.row(main, HALL).findViewById(R.id.vdevice_group).performClick();
		StandInSession.until("the group dialog opens", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the group dialog's row of a speaker (its own click ticks or unticks it). */
	private static void tick(Dialog dialog, String name) {
		ListView options = (ListView) dialog.findViewById(R.id.list_view);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Builds a fresh row and clicks it. This relies on the row's own click handler, not on
			// the ListView's item click.
			View row = options.getAdapter().getView(i, null, options);
			if (StandInSession.texts(row).contains(name)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("the group dialog shows no " + name);
	}

	/** This test's speakers in the device list's rows, in order, each with its row type (0 master, 1 slave). */
	private static List<String> listed(MusicContentPagersActivity main) {
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.vdslv);
		List<String> out = new ArrayList<String>();
		// Until the list has an adapter, this gives an empty list, so the waits keep polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.drag_handle_title);
			if (t != null && t.getText().toString().startsWith("H5 ")) {
				// Title and view type, e.g. "H5 Den:1".
				out.add(t.getText().toString().trim() + ":" + list.getAdapter().getItemViewType(i));
			}
		}
		return out;
	}

	private static String slaveList() {
		// Always asks the Hall, the master in both tests.
		return StandInSession.api("127.0.25.2:49502", "multiroom:getSlaveList");
	}
}
