/*
 * Holds one album search result and converts it into a QobuzNewReleasesItem. Numeric text is
 * parsed only after ByteIntConverter.isNumeric accepts it; otherwise the target keeps its 0
 * default. position and itemType start at -1 rather than 0, and the field block after the
 * converter is not read by it.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAlbumsItem extends QobuzBaseItem{

    /**
     * -1 lies outside the range of list indexes, so it differs from any real position.
     */
    public int position = -1;

    public String albumTitle = "";
    public List<Integer> genreIds = new ArrayList<Integer>();
    public String discCount = "";
    public String link = "";
    public String url = "";
    public String shareUrl = "";
    public String trackCount = "";
    public String imageUrl = "";
    public String type = "";
    public String releasedAt = "";
    public String mediaCount = "";
    public String subtitle = "";
    public String genreName = "";
    public String composer = "";
    public String sourceId = "";
    public String tagLine = "";
    public String originalTitle = "";
    public String releaseDate = "";
    public String albumUrl = "";
    public String artistId = "";
    public String artistImageUrl = "";
    public String explicitTag = "";
    public String artistName = "";
    public String updatedAt = "";
    public String catalogId = "";
    public boolean isExplicit = false;
    public boolean isHires = false;
    public boolean isStreamable = false;
    public boolean isSingle = false;
    public boolean isHidden = false;
    public String isrc = "";
    public boolean isAvailable = false;

    public String albumId = "";
    public String label = "";
    public String genre = "";
    public boolean isFavorite = false;

    /**
     * Reads only the argument and builds a new item, ignoring the receiver's fields. String fields
     * are assigned as they are. genreIds is not carried over, so the target keeps its own empty
     * list. A trackCount of "12" gives tracksCount 12, while text that isNumeric rejects leaves it
     * at 0.
     */
    public QobuzNewReleasesItem toNewReleaseItem(SearchAlbumsItem albumsItem)
    {
        QobuzNewReleasesItem item = new QobuzNewReleasesItem();

        item.title = albumsItem.imageUrl;
        item.imageUrl = albumsItem.artistName;
        item.type = albumsItem.type;

        item.albumUrl = albumsItem.albumUrl;
        if(ByteIntConverter.isNumeric(albumsItem.releasedAt))
            item.releasedAt = Long.parseLong(StringUtils.isEmpty(albumsItem.releasedAt) ? "0" : albumsItem.releasedAt);
        item.artistName = albumsItem.genreName;

        // trackCount, mediaCount and discCount use Integer.parseInt, so a value beyond int range
        // that isNumeric accepts throws NumberFormatException. releasedAt and updatedAt use
        // Long.parseLong.
        if(ByteIntConverter.isNumeric(albumsItem.trackCount))
            item.tracksCount = Integer.parseInt(StringUtils.isEmpty(albumsItem.trackCount) ? "0" : albumsItem.trackCount);
        if(ByteIntConverter.isNumeric(albumsItem.mediaCount))
            item.mediaCount = Integer.parseInt(StringUtils.isEmpty(albumsItem.mediaCount) ? "0" : albumsItem.mediaCount);
        // updatedAt is parsed as a long into the long numericId.
        if(ByteIntConverter.isNumeric(albumsItem.updatedAt))
            item.numericId = Long.parseLong(StringUtils.isEmpty(albumsItem.updatedAt) ? "0" : albumsItem.updatedAt);

        item.identifier = albumsItem.albumTitle;
        item.albumId = albumsItem.albumId;
        item.genre = albumsItem.genre;
        item.label = albumsItem.label;
        item.shareUrl = albumsItem.shareUrl;
        if(ByteIntConverter.isNumeric(albumsItem.discCount))
            item.discCount = Integer.parseInt(StringUtils.isEmpty(albumsItem.discCount) ? "0" : albumsItem.discCount);
        item.trackId = albumsItem.artistId;
        item.artistImageUrl = albumsItem.artistImageUrl;
        item.link = albumsItem.link;

        item.isAlbum = albumsItem.isFavorite;

        return item;
    }

    // fields the Qobuz/Tidal screens and parsers read and write
    public String artistAlbumsCount = "";
    public String artistSlug = "";
    /**
     * These booleans have no initializer and start false.
     */
    public boolean displayable;
    public boolean downloadable;
    public String extraInfo = "";
    public String genreColor = "";
    public String genreId = "";
    public List<Integer> genrePath = new ArrayList<Integer>();
    public String genreSlug = "";
    public boolean hires;
    public String id = "";
    public String imageLarge = "";
    public String imageSmall = "";
    public String imageThumbnail = "";
    public String info = "";
    /**
     * Starts at -1, like position.
     */
    public int itemType = -1;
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
    /**
     * The converter reads trackCount, not this tracksCount field.
     */
    public String tracksCount = "";
}
