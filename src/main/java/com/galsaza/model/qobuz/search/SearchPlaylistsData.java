/*
 * Groups playlist search results in an items list that starts empty, beside total, limit and
 * offset counters that start at 0.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

public class SearchPlaylistsData extends QobuzBaseItem
{
    public int total = 0;
    public int limit = 0;
    public int offset = 0;

    public List<SearchPlaylistsItem> items = new ArrayList<SearchPlaylistsItem>();
}
