/*
 * Public-field holder for a days string, a label and a count, defaulting to empty strings and
 * zero.
 */
package com.galsaza.view.alarm.bean;

public class ItemAlarmWeeks {

	public String days = "";
	public String label = "";
	public int count = 0;

}
