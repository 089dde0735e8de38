package com.galsaza.model.rhapsody;

/**
 * One content entry of a post: its media type and its text; no behaviour of its own.
 */
public class Content {

	public String id;
	public String title;
	public String mediaType;
	public String content;

}
