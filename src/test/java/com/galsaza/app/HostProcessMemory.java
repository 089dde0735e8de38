package com.galsaza.app;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's answer to ActivityManager.getProcessMemoryInfo, which Robolectric leaves null: one
 * (empty) MemoryInfo per pid asked for, as Android gives; the rest is Robolectric's own shadow.
 * Registered in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class HostProcessMemory extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		// One entry per pid, so the result has the same length as pids; an empty pids gives an
		// empty array, never null.
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
		}
		return infos;
	}
}
