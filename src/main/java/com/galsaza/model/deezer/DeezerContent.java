/*
 * A page of entries with optional paging links and counts. Both paging fields start null.
 */
package com.galsaza.model.deezer;

import java.util.List;

public class DeezerContent {
	
	public List<DeezerEntry> entries;
	public Pagination pagination = null;
    public Collection collection = null;
}
