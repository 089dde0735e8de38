package com.bravevan.library.smartlinkver2;

/**
 * What a setup notification reports: the speaker came online, or sending credentials must stop.
 */
public enum NotifyType {
	/**
	 * Declaration order fixes ordinal(), so add new types at the end.
	 */
	DEVICE_ON_LINE, STOP_EASY_LINK
}
