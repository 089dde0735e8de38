/*
 * Mutable, serializable snapshot of the last light reply: which command it came from, brightness
 * level, on flag and RGB hex text.
 */
package com.galsaza.utils.mcu.jabees;

import java.io.Serializable;

public class MCUJabeesCommandStatus implements Serializable {
	public MCUJabeesCommandIDEnum commandId = MCUJabeesCommandIDEnum.CMD_LIGHT;
	//light
	public int level = 0;
	//rgb
	public String rgb = "";
	public boolean on = false;
	
	public MCUJabeesCommandStatus() {
		super();
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
}
