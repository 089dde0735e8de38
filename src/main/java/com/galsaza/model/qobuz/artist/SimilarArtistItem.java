/*
 * Holds one similar-artist entry as strings and turns it into a QobuzNewReleasesItem. Its counts
 * and numericId are parsed from text, and text reported as empty becomes 0.
 */
package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils;

public class SimilarArtistItem extends QobuzBaseItem
{
    public String identifier = "";
    public String title = "";
    public String artistImageUrl = "";
    public String tracksCount = "";
    public String mediaCount = "";
    public String genreName = "";
    public String description = "";
    public String slug = "";
    public String artistName = "";
    public String url = "";
    public String shareUrl = "";
    public boolean isAlbum = false;

    /**
     * Reads only the argument. identifier feeds three target fields: it is parsed as an int into
     * numericId and copied as text into identifier and trackId, so "42" gives 42 and two "42"
     * strings. A non-numeric identifier such as "abc" makes Integer.parseInt throw
     * NumberFormatException, and no item is returned.
     */
    public QobuzNewReleasesItem toNewReleaseItem(SimilarArtistItem similarArtist)
    {
        QobuzNewReleasesItem item = new QobuzNewReleasesItem();

        item.title = similarArtist.title;
        item.imageUrl = similarArtist.imageUrl;

        item.artistName = similarArtist.artistName;

        // A tracksCount of "14" gives 14 and an empty one gives 0; mediaCount on the next line
        // follows the same rule.
        item.tracksCount = Integer.parseInt(StringUtils.isEmpty(similarArtist.tracksCount) ? "0" : similarArtist.tracksCount);
        item.mediaCount = Integer.parseInt(StringUtils.isEmpty(similarArtist.mediaCount) ? "0" : similarArtist.mediaCount);
        item.numericId = Integer.parseInt(StringUtils.isEmpty(similarArtist.identifier) ? "0" : similarArtist.identifier);

        item.identifier = similarArtist.identifier;
        item.trackId = similarArtist.identifier;
        item.artistImageUrl = similarArtist.artistImageUrl;
        item.link = similarArtist.artistImageUrl;
        item.isAlbum = similarArtist.isAlbum;

        return item;
    }

    // fields the Qobuz/Tidal screens and parsers read and write
    public String albumsCount = "";
    public boolean hires;
    public String id = "";
    public String imageExtraLarge = "";
    public String imageLarge = "";
    public String imageMedium = "";
    public String imageMega = "";
    public String imageSmall = "";
    public String imageUrl = "";
    public String name = "";
    public String picture = "";
}
