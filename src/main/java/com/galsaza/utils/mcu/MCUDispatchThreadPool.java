/*
 * Holds a two-thread executor shared for socket writes and a synchronized map of dispatch threads
 * keyed by device id, host and port; releaseThread removes a thread's entry and releases it, which
 * closes its socket, selector and timer.
 */
package com.galsaza.utils.mcu;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCUDispatchThreadPool {
	// 所有线程统一存放在map中
	private static Map<String, MCUDispatchThread> threadMap = Collections.synchronizedMap(new HashMap<String, MCUDispatchThread>(3));
	private static ExecutorService executor = Executors.newFixedThreadPool(2);
	
	public static ExecutorService getExecutor() {
		return executor;
	}
	
	public static void releaseThread(String DeviceId, String host, int port) {

		String key = buildKey(DeviceId, host, port);
		removeThread(key);
	}
	
	private synchronized static void removeThread(String key) {
		if(key != null) {
			MCUDispatchThread mcu = threadMap.remove(key);
			if(mcu != null) {
				mcu.release();
			}
		}
	}
	
	private static String buildKey(String DeviceId, String host, int port) {
		String key = null;
		// A null id or host, or a port outside 1 to 199999, gives a null key that removeThread
		// ignores.
		if(DeviceId != null && host != null && port > 0 && port < 200000) {
			key = String.valueOf(DeviceId.hashCode()+ host.hashCode() + port);
		}
		return key;
	}
}
