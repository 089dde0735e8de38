/*
 * Holds an artist's id, name and genre as public fields, with no behaviour of its own.
 */
package com.galsaza.model.rhapsody;

public class Artist {

	public String id;
	public String name;
	public Genre genre;

}
