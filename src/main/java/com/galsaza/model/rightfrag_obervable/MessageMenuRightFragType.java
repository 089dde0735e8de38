/*
 * Holds the action name that identifies an event, empty by default.
 */
package com.galsaza.model.rightfrag_obervable;

public class MessageMenuRightFragType {
	public String action = "";
	

}
