/*
 * Holds the result of a device discovery, with a result code and the devices found.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BTDiscoveryResultItem implements Serializable
{
	public BTDiscoveryResultItem()
	{
		
	}
	public int     resultCode = 0;
	/**
	 * The list starts empty rather than null, so callers can iterate it without a null check.
	 */
	public List<BTDeviceItem> devices = new ArrayList<BTDeviceItem>();
}
