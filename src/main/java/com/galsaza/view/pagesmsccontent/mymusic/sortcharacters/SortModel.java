package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import java.io.Serializable;

/**
 * An entry of an alphabetically indexed list: the key it is sorted by and the index letter of its
 * section ("A".."Z", or "#" for the rest).
 */
public class SortModel implements Serializable {

    /**
     * Has no getter. Null sortLetters sort as "#" with PinyinComparator.
     */
    public String sortKey;
    private String sortLetters;

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
