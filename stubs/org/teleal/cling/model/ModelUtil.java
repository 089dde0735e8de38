// Stands in for the UPnP library's (cling) model helpers: H:MM:SS time strings.
package org.teleal.cling.model;

public class ModelUtil {
	/** Seconds as HH:MM:SS. */
	public static String toTimeString(long seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	/** H:MM:SS[.fraction] as whole seconds; empty, NOT_IMPLEMENTED or unreadable text gives 0. */
	public static long fromTimeString(String s) {
		// Cling throws for null or unreadable text.
		if (s == null) return 0;
		String t = s.trim();
		int dot = t.indexOf('.');
		if (dot >= 0) t = t.substring(0, dot);
		String[] p = t.split(":");
		long r = 0;
		try {
			for (String x : p) r = r * 60 + Long.parseLong(x.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
		return r;
	}
}
