/*
 * One search-history entry: a keyword, a time value and a source.
 */
package com.galsaza.model;

public class SearchHistoryItem {
    public String keyword = null;
    public long time = 0;
    public String source =null;
}
