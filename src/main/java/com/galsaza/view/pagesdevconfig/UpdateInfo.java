/*
 * Row data for one device in the update list: name, versions, state code and progress, as read by
 * DeviceUpdateAdapter.
 */
package com.galsaza.view.pagesdevconfig;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
	public String deviceName;
	public String currentVersion;
	public String targetVersion;
	public int state;
	public int progress;
	public boolean selected = false;
}
