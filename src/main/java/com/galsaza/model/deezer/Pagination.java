/*
 * Next and previous page links as strings, empty by default.
 */
package com.galsaza.model.deezer;

public class Pagination {

	public String next = "";
	public String previous = "";
}
