/*
 * Holds one cached response row: the search URL, its content bytes and the username, matching the
 * searchurl, content and username columns of the cache tables.
 */
package com.galsaza.model;

public class DataBaseSeachItem  {
    public String searchUrl = "";
    public byte[] content;
    public String username = "";
}
