/*
 * Stores and reads, per device, the last silent-upgrade time string through Android
 * SharedPreferences. The public singleton only forwards to the private nested helper, which opens
 * a private preferences file named deviceName + "_silence_upgrade" on each call, so each device
 * name gets its own file holding one key.
 */
package com.galsaza.utils.SilenceUpgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

public class SilenceSharedPreference {
	private static SilenceSharedPreference instance;

	private SilenceSharedPreference() {

	}

	/**
	 * Creates the single instance lazily on first call; the object holds no state of its own.
	 */
	public static SilenceSharedPreference getInstance() {
		if (null == instance) {
			instance = new SilenceSharedPreference();
		}
		return instance;
	}

	public void saveLastSilenceUpgradeTime(String time, String deviceName) {
		SilenceShareGroup.writeLastUpgradeTime(time, deviceName);
	}

	public String getLastSilenceUpgradeTime(String deviceName) {
		return SilenceShareGroup.readLastUpgradeTime(deviceName);
	}

	private static class SilenceShareGroup {
		private static SharedPreferences prefer;

		public static String readLastUpgradeTime(String deviceName) {
			prefer = WAApplication.instance.getSharedPreferences(deviceName + "_" + "silence_upgrade", Context.MODE_PRIVATE);
			// Returns "" when no time has been saved for this device.
			return prefer.getString("last_silence_upgrade_time", "");
		}

		public static void writeLastUpgradeTime(String time, String deviceName) {
			prefer = WAApplication.instance.getSharedPreferences(deviceName + "_" + "silence_upgrade", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefer.edit();
			// Clearing first leaves the file holding only the new time; commit() writes
			// synchronously and its result is ignored.
			editor.clear();
			editor.putString("last_silence_upgrade_time", time);
			editor.commit();
		}
	}
}
