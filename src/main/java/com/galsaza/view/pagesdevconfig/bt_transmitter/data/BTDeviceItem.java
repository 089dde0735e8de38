/*
 * Describes one Bluetooth device: address, name, type and connection flag, defaulting to empty,
 * zero and false.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

public class BTDeviceItem extends BTDataInfoBase
{
	public BTDeviceItem()
	{
		
	}
	public String  address = "";
	public String  name = "";
	public int     deviceType = 0;
	public boolean connected = false;
}
