/*
 * Carries a Bluetooth start status code and a mode number.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;

public class BTStatus extends BTDataInfoBase
{
	
	public BTStatus()
	{
		
	}
	/**
	 * Defaults to the start-failed code, and mode defaults to 1.
	 */
	public int startStatus = BTDeviceUtils.BT_Status.BT_START_FAILED.getCode();
	public int mode = 1;
}
