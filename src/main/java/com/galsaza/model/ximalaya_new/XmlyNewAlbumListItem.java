package com.galsaza.model.ximalaya_new;

public class XmlyNewAlbumListItem extends XmlyNewBaseItem {
    /**
     * Paging counters; all of them are 0 until the response fills them.
     */
    public int totalPage;
    public int totalCount;
    public int currentPage;
    public int categoryId;
    public String tagName = "";
}
