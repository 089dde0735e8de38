/*
 * Serializable record of the latest light reply: command type, level, style code starting at 000,
 * and on flag.
 */
package com.galsaza.utils.mcu.youzhuan;

import java.io.Serializable;

public class MCUYZHCommandStatus implements Serializable {
	public MCUYZHCommandIDEnum commandId = MCUYZHCommandIDEnum.CMD_LIGHT;
	//light
	public int level = 0;
	public String lightStyle = "000";
	public boolean on = false;
	
	public MCUYZHCommandStatus() {
		super();
	}
	
}
