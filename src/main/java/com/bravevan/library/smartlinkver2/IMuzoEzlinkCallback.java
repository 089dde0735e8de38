/*
 * Receives the payload map of a device that came online after provisioning.
 */
package com.bravevan.library.smartlinkver2;

import java.util.Map;

public interface IMuzoEzlinkCallback {
	public void onDeviceFound(Map<String, Object> deviceInfo);
}
