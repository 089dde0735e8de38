/*
 * Mutable holder pairing an integer code, 0 by default, with a payload object.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

public class Message {

	public int code = 0;
	
	public Object payload = new Object();
	
}
