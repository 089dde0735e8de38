package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;

import com.galsaza.R;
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

	/** On the main screen (StandInSession.openMain), taps the speaker's row's settings button, then the menu row titled so. */
	public static void open(MusicContentPagersActivity main, String speakerName, String row) throws InterruptedException {
		MainScreen.row(main, speakerName).findViewById(R.id.vmenu_setting_device).performClick();
		// Lets the menu show before the latest popup is read; otherwise an earlier popup could be
		// taken.
		StandInSession.idle(500);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		StandInSession.tapRow(popup.getContentView(), row);
		// Gives the screen that the row opens time to start.
		StandInSession.idle(300);
	}

	/** The activity of that class that the app started, built and shown. */
	public static <T extends Activity> T next(final Class<T> type) throws InterruptedException {
		// started waits for that activity's intent and consumes the intents started before it.
		return Robolectric.buildActivity(type, StandInSession.started(type)).setup().get();
	}
}
