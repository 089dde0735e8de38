package org.lanvalia.mediaserver;

/**
 * One page request for the phone's music: which kind of list (type: 0 artists, 1 albums, 2 songs),
 * the page size and the 1-based page index. With filtered set and filter non-empty the request
 * lists the songs whose artist (type 0) or album (type 1) is filter, or, for songs (type 2), the
 * songs in the folders whose ids filter lists as 'id1','id2'.
 */
public class MusicSplitPageItem {
    /**
     * Set from the constructor and never read in this class.
     */
    public boolean a;
    public int pageSize;
    public int pageIndex;
    public int type;
    /**
     * Starts empty, not null, so an item built with the four-argument constructor has an empty
     * filter and filtered false.
     */
    public String filter = "";
    public boolean filtered;

    public MusicSplitPageItem(boolean a, int pageSize, int pageIndex, int type) {
        this.a = a;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.type = type;
    }

    public MusicSplitPageItem(boolean a, int pageSize, int pageIndex, int type, String filter, boolean filtered) {
        this(a, pageSize, pageIndex, type);
        // Stored as given, so passing null here replaces the empty default.
        this.filter = filter;
        this.filtered = filtered;
    }
}
