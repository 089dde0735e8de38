/*
 * Reports a provisioning outcome: either the online device's payload map or an error message.
 */
package com.bravevan.library.smartlinkver2;

import java.util.Map;

public interface IProvisionCallback {

	public void onProvisionDone(Map<String, Object> deviceInfo);
	public void onProvisionError(String errorMessage);
}
