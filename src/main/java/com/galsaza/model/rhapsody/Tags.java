/*
 * Wraps a list of string values, which the constructor creates empty.
 */
package com.galsaza.model.rhapsody;

import java.util.ArrayList;

public class Tags {

	 public ArrayList<String> values;

	public Tags(){
		values=new ArrayList<String>();
	}
}
