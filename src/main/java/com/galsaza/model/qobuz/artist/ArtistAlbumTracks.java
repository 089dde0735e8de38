/*
 * Holds one album or track entry as text fields and flags, and converts it into a
 * QobuzNewReleasesItem through toNewReleaseItem. Most counts, ids and timing values are kept as
 * strings here. They become int or long values only during that conversion, where text that
 * StringUtils.isEmpty reports as empty is parsed as "0". The second block of public fields is not
 * read by the conversion.
 */
package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistAlbumTracks extends QobuzBaseItem
{
    public String identifier = "";
    public String discCount = "";
    public String link = "";
    public String performers = "";
    public String shareUrl = "";
    /**
     * Starts as an empty list and is not carried over by toNewReleaseItem, so the converted item
     * keeps its own empty genreIds.
     */
    public List<Integer> genreIds = new ArrayList<Integer>();
    public String tracksCount = "";
    public String title = "";
    public String type = "";
    public String releasedAt = "";
    public String mediaCount = "";
    public String subtitle = "";
    public String artistName = "";
    public String description = "";
    public String duration = "";
    public String version = "";
    public String mediaNumber = "";
    public String discNumber = "";
    public String albumUrl = "";
    public String trackId = "";
    public String releaseDate = "";
    public String composer = "";
    public String artistImageUrl = "";
    public String trackNumber = "";
    public String imageUrl = "";
    public String numericId = "";
    public String copyright = "";

    /**
     * None of these six flags is copied by toNewReleaseItem, so the converted item keeps false for
     * all of them; isAlbum is the only flag passed on.
     */
    public boolean isExplicit = false;
    public boolean isHires = false;
    public boolean isStreamable = false;
    public boolean isPurchasable = false;
    public boolean isOfficial = false;
    public boolean isPremium = false;

    public String sourceId = "";
    public String albumId = "";
    public String label = "";
    public String genre = "";
    public boolean isAlbum = false;

    /**
     * Builds a new item from the argument alone and never reads this, so the receiver can be any
     * instance. Each numeric string goes through Integer.parseInt: "12" gives 12, text reported
     * empty gives 0, and text such as "12a" throws NumberFormatException, so the caller gets no
     * item at all. String fields are assigned as they are.
     */
    public QobuzNewReleasesItem toNewReleaseItem(ArtistAlbumTracks albumTrack)
    {
        QobuzNewReleasesItem item = new QobuzNewReleasesItem();

        item.title = albumTrack.title;
        item.tracksCount = Integer.parseInt(StringUtils.isEmpty(albumTrack.tracksCount) ? "0" : albumTrack.tracksCount);
        item.artistName = albumTrack.artistName;

        item.mediaCount = Integer.parseInt(StringUtils.isEmpty(albumTrack.mediaCount) ? "0" : albumTrack.mediaCount);
        // releasedAt and numericId are longs on the target but are parsed with Integer.parseInt,
        // so a value above 2147483647 throws NumberFormatException instead of being stored.
        item.releasedAt = Integer.parseInt(StringUtils.isEmpty(albumTrack.releasedAt) ? "0" : albumTrack.releasedAt);
        item.numericId = Integer.parseInt(StringUtils.isEmpty(albumTrack.numericId) ? "0" : albumTrack.numericId);

        item.label = albumTrack.label;
        item.genre = albumTrack.genre;
        item.copyright = StringUtils.isEmpty(albumTrack.copyright) ? "" : albumTrack.copyright;

        item.albumId = albumTrack.albumId;

        item.identifier = albumTrack.identifier;
        item.imageUrl = albumTrack.imageUrl;
        item.trackId = albumTrack.trackId;
        item.trackNumber = Integer.parseInt(StringUtils.isEmpty(albumTrack.trackNumber) ? "0" : albumTrack.trackNumber);
        item.artistImageUrl = albumTrack.artistImageUrl;
        item.albumUrl = albumTrack.albumUrl;

        // duration, discNumber and mediaNumber follow the same rule, so "245" becomes 245 and ""
        // becomes 0.
        item.duration = Integer.parseInt(StringUtils.isEmpty(albumTrack.duration) ? "0" : albumTrack.duration);
        item.discNumber =  Integer.parseInt(StringUtils.isEmpty(albumTrack.discNumber) ? "0" : albumTrack.discNumber);
        item.mediaNumber =  Integer.parseInt(StringUtils.isEmpty(albumTrack.mediaNumber) ? "0" : albumTrack.mediaNumber);
        item.version = albumTrack.version;

        item.type = albumTrack.type;

        item.shareUrl = albumTrack.shareUrl;
        item.discCount = Integer.parseInt(StringUtils.isEmpty(albumTrack.discCount) ? "0" : albumTrack.discCount);

        item.performers = albumTrack.performers;
        item.link = albumTrack.link;

        item.isAlbum = albumTrack.isAlbum;

        return item;
    }

    // fields the Qobuz/Tidal screens and parsers read and write
    public String artistAlbumsCount = "";
    public String artistId = "";
    public String artistSlug = "";
    /**
     * These flags have no initializer and start false by Java default.
     */
    public boolean displayable;
    public boolean downloadable;
    public String extraInfo = "";
    public String genreColor = "";
    public String genreId = "";
    public String genreName = "";
    public String genreSlug = "";
    public boolean hires;
    public String id = "";
    public String imageLarge = "";
    public String imageSmall = "";
    public String imageThumbnail = "";
    public String labelAlbumsCount = "";
    public String labelId = "";
    public String labelName = "";
    public String labelSlug = "";
    public String labelSupplierId = "";
    public String maximumBitDepth = "";
    public String maximumSamplingRate = "";
    public String popularity = "";
    public boolean previewable;
    public boolean purchasable;
    public String purchasableAt = "";
    public String qobuzId = "";
    public boolean sampleable;
    public boolean streamable;
    public String streamableAt = "";
}
