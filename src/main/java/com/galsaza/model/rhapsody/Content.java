package com.galsaza.model.rhapsody;

/**
 * Minimal id and title pair with no behaviour of its own.
 */
public class Content {

	public String id;
	public String title;
	public String mediaType;
	public String content;

}
