/*
 * Extends the login base item with token, expiry and user fields. Each of these fields is a string
 * that starts empty, and expiresIn is stored as text.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyLoginItem extends RhapsodyLoginBaseItem {
	public String accessToken = "";
	public String refreshToken = "";
	public String expiresIn = "";
	public String tokenType = "";
	public String username = "";
	public String firstName = "";
	public String lastName = "";
	public String guid = "";
	public String catalog = "";
	@Override
	public String toString() {
		// Labels each field with a snake_case name, and prints the access and refresh tokens in
		// full.
		return "RhapsodyLoginItem{access_token='" + accessToken + "', refresh_token='" + refreshToken + "', expires_in='" + expiresIn
				+ "', token_type='" + tokenType + "', username='" + username + "', first_name='" + firstName + "', last_name='" + lastName
				+ "', guid='" + guid + "', catalog='" + catalog + "'}";
	}

	
}
