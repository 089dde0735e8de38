/*
 * Holds a login key, value and extra string, each empty by default.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyLoginBaseItem {

	public String loginKey = "";

	public String loginValue = "";

	public String loginExtra = "";
}
