package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

/**
 * Search box entry. position starts at -1 until it is set.
 */
public class SearchBoxItem extends QobuzBaseItem
{
    public int position = -1;

    // fields the Qobuz/Tidal screens and parsers read and write
    public int itemType;
}
