/*
 * Holds one artist search result and converts it into a QobuzNewReleasesItem. Its count and id
 * text are parsed with Integer.parseInt after only an empty check.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchArtistsItem extends QobuzBaseItem{

    /**
     * Starts at -1, which lies outside the range of list indexes.
     */
    public int position = -1;

    public String genreName = "";

    public String identifier = "";

    public String artistImageUrl = "";

    public String trackCount = "";

    public String artistName = "";

    public String subtitle = "";

    public List<Integer> genreIds = new ArrayList<Integer>();


    /**
     * Reads only the argument. There is no isNumeric check here, so a non-numeric trackCount or
     * identifier such as "abc" throws NumberFormatException, while text reported as empty becomes
     * 0. identifier is parsed into numericId and also copied as text into identifier and trackId,
     * so "42" yields 42 and two "42" strings.
     */
    public QobuzNewReleasesItem  toNewReleaseItem(SearchArtistsItem artistsItem)
    {
        QobuzNewReleasesItem item = new QobuzNewReleasesItem();

        item.title = artistsItem.displayName;
        item.imageUrl = artistsItem.artistName;
        item.artistName = artistsItem.genreName;

        item.tracksCount = Integer.parseInt(StringUtils.isEmpty(artistsItem.trackCount) ? "0" : artistsItem.trackCount);
        item.mediaCount = Integer.parseInt(StringUtils.isEmpty(artistsItem.trackCount) ? "0" : artistsItem.trackCount);
        item.numericId = Integer.parseInt(StringUtils.isEmpty(artistsItem.identifier) ? "0" : artistsItem.identifier);

        item.identifier = artistsItem.identifier;
        item.trackId = artistsItem.identifier;

        item.artistImageUrl = artistsItem.artistImageUrl;
        return item;
    }

    // fields the Qobuz/Tidal screens and parsers read and write
    public String albumsCount = "";
    public String displayName = "";
    public String favoritedAt = "";
    public String id = "";
    public String imageUrl = "";
    /**
     * Starts at -1, like position.
     */
    public int itemType = -1;
    public String name = "";
    public String picture = "";
    public String slug = "";
}
