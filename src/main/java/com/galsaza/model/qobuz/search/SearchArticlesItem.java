package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

public class SearchArticlesItem extends QobuzBaseItem {
    /**
     * Starts at -1, not 0, so an unset type can be told apart from type 0.
     */
    public int itemType = -1;
    public String groupTitle = "";
    public String id = "";
    public String label = "";
    public String price = "";
    public String type = "";
    public String url = "";
    public String description = "";
    public String currency = "";
}
