package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the device list's per-speaker settings button (vmenu_setting_device) as a user
 * taps it, its menu (DlgDevSettingOptions_2) and the screens its rows open.
 */
public final class DeviceSettingsMenu {

	private DeviceSettingsMenu() {
	}

	/**
	 * Opens the main screen, waits until its device list holds the speaker at that address (the
	 * current device), taps that row's settings button, then the menu row titled so.
	 */
	public static Activity open(String ip, String row) throws InterruptedException {
		Activity main = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		DeviceItem device = null;
		long end = System.currentTimeMillis() + 60000;
		while (device == null && System.currentTimeMillis() < end) {
			StandInSession.idle(200);
			for (DeviceItem d : WAUpnpDeviceManager.getInstance().getAllDevices()) {
				if (ip.equals(d.ip) && DlnaServiceProviderPool.getInstance().getProvider(d.uuid) != null) {
					device = d;
				}
			}
		}
		if (device == null) {
			throw new AssertionError("the app did not find the speaker at " + ip);
		}
		StandInSession.select(device.name);
		main.findViewById(R.id.vimg_know).performClick();
		ListView list = (ListView) main.findViewById(R.id.vdslv);
		View button = null;
		while (button == null && System.currentTimeMillis() < end) {
			StandInSession.idle(200);
			list.measure(0, 0);
			list.layout(0, 0, 480, 2000);
			for (int i = 0; i < list.getChildCount() && button == null; i++) {
				if (has(list.getChildAt(i), device.name)) {
					button = list.getChildAt(i).findViewById(R.id.vmenu_setting_device);
				}
			}
		}
		if (button == null) {
			throw new AssertionError("no settings button on the row of " + device.name);
		}
		button.performClick();
		StandInSession.idle(1000);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapRow((ListView) popup.getContentView().findViewById(R.id.vlist), row);
		return main;
	}

	/** Runs the main looper, its clock going five times as fast, until the condition holds (at most 30 s). */
	public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
		return condition.getAsBoolean();
	}

	/** Taps the row of a list that shows the text. */
	public static void tapRow(ListView list, String text) throws InterruptedException {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (has(a.getView(i, null, list), text)) {
				list.performItemClick(null, i, a.getItemId(i));
				StandInSession.idle(300);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The activity of that class that the app started, built and shown. */
	public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
					return Robolectric.buildActivity(type, i).setup().get();
				}
			}
			StandInSession.idle(200);
		}
		throw new AssertionError("not started: " + type.getName());
	}

	/** Whether a view or one under it (list rows included) shows the text. */
	public static boolean has(View v, String text) {
		return StandInSession.texts(v).contains(text);
	}

	/** The texts a screen shows. */
	public static java.util.Set<String> texts(Activity a) {
		return StandInSession.texts(a.getWindow().getDecorView());
	}
}
