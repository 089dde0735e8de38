/*
 * A row in a device settings list: titles, value, default, unit, selection, visibility, position
 * and view type.
 */
package com.galsaza.model;

public class DeviceSettingItem
{
	public String title = null;
	public String subtitle = null;
	public String value = "", defaultValue = "", unit = "";
	public boolean selected = false;
	public boolean visible = true;
	public int position = -1;
	public int viewType = 0;
}
