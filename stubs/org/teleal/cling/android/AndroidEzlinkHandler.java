// Stands in for the UPnP library's (vendor cling) notifier of speakers that came online through easylink setup.
package org.teleal.cling.android;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class AndroidEzlinkHandler extends Observable {
	private static final AndroidEzlinkHandler instance = new AndroidEzlinkHandler();

	public static AndroidEzlinkHandler getInstance() {
		return instance;
	}

	/** A speaker reported itself online; the map holds at least UUID and IP. Observers get a NotifyItem. */
	public void notifyDeviceOnline(Map map) {
		Map<String, String> values = new HashMap<String, String>();
		if (map != null) {
			for (Object k : map.keySet()) {
				Object v = map.get(k);
				values.put(String.valueOf(k), v == null ? null : String.valueOf(v));
			}
		}
		setChanged();
		notifyObservers(new NotifyItem(NotifyType.DEVICE_ON_LINE, values));
	}

	public static class NotifyItem {
		private final NotifyType type;
		private final Map<String, String> values;

		public NotifyItem(NotifyType type, Map<String, String> values) {
			this.type = type;
			this.values = values;
		}

		public NotifyType getType() {
			return type;
		}

		public Map<String, String> getValues() {
			return values;
		}
	}
}
