/*
 * Pairs a menu title with an integer menu id.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyMenuItem  {

	public String title;
	
	public int menuId;
}
