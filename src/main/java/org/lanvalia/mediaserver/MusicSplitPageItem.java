package org.lanvalia.mediaserver;

/**
 * One page request for the phone's music: which kind of list (d: 0 artists, 1 albums, 2 songs),
 * the page size b and the 1-based page index c. With f set and e non-empty the request lists the
 * songs whose artist (d 0) or album (d 1) is e, or, for songs (d 2), the songs in the folders whose
 * ids e lists as 'id1','id2'.
 */
public class MusicSplitPageItem {
    public boolean a;
    public int b;
    public int c;
    public int d;
    /**
     * "" means unfiltered. A null filter from the second constructor is also treated as unfiltered
     * by getMusicPage.
     */
    public String e = "";
    public boolean f;

    public MusicSplitPageItem(boolean a, int pageSize, int pageIndex, int type) {
        this.a = a;
        this.b = pageSize;
        this.c = pageIndex;
        this.d = type;
    }

    /**
     * filter is stored unchanged, including any SQL quoting. MusicPageController removes it.
     */
    public MusicSplitPageItem(boolean a, int pageSize, int pageIndex, int type, String filter, boolean filtered) {
        this(a, pageSize, pageIndex, type);
        this.e = filter;
        this.f = filtered;
    }
}
