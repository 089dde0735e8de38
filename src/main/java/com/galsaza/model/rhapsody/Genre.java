/*
 * Holds a genre whose subGenres list nests further Genre objects, so genres can form a tree.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class Genre {

	public String id;
	public String name;
	public String description;
	public List<Genre> subGenres;

}
