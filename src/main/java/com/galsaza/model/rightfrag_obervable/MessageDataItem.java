/*
 * Pairs a tag string with a payload object; the payload starts as a plain Object, not null.
 */
package com.galsaza.model.rightfrag_obervable;

import java.io.Serializable;

public class MessageDataItem implements Serializable{
	
	public String tag = "";
	public Object payload = new Object();
}
