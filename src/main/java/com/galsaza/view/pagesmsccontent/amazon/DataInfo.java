/*
 * Serializable holder pairing a DeviceItem with an int type, 0 by default.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

public class DataInfo implements Serializable {

	public DeviceItem deviceItem;
	
	public int type = 0;
}
