/*
 * Serializable Alexa profile record. Its id, name, token and email start empty, and serverUrl
 * starts at a preset default.
 */
package com.galsaza.model.amazon;

import java.io.Serializable;

public class AlexaProfileInfo implements Serializable{
	public String id = "";
	public String name = "";
	public String serverUrl = "https://a000.example:3000";
	public String token = "";
	public String email = "";
}
