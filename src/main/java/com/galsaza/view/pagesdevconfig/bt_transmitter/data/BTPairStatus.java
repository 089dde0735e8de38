/*
 * Carries a Bluetooth pairing status code.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;

public class BTPairStatus extends BTDataInfoBase
{
	
	public BTPairStatus()
	{
		
	}
	
	/**
	 * Starts at the BT_STATUS_NO code until it is set.
	 */
	public int pairStatus = BTDeviceUtils.BT_PairStatus.BT_STATUS_NO.getCode();
}
