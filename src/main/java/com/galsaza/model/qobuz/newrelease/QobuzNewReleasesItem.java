/*
 * Serves as the shared result type of the toNewReleaseItem methods on the album, track,
 * similar-artist, artist and playlist entries, which fill it from their text fields. Counts, track
 * numbers and durations are ints, while releasedAt and numericId are longs. Anything a converter
 * does not set keeps the default given here.
 */
package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzNewReleasesItem extends QobuzBaseItem
{
    public String title = "";
    /**
     * The numeric fields start at 0 and stay 0 when a converter finds the source text empty or, in
     * the converters that check ByteIntConverter.isNumeric first, rejected.
     */
    public int tracksCount = 0;
    public String subtitle = "";
    public String description = "";
    public String artistName = "";
    public int mediaCount = 0;
    /**
     * These two are long so that converters using Long.parseLong can store values beyond int
     * range. Converters that use Integer.parseInt throw on such values instead.
     */
    public long releasedAt = 0;
    public long numericId = 0;

    public String albumId = "";
    public String label = "";
    public String genre = "";
    public String copyright = "";
    public String identifier = "";
    public String imageUrl = "";
    public String trackId = "";
    public int trackNumber = 0;
    public String artistImageUrl = "";
    public String albumUrl = "";
    public int duration = 0;
    public int discNumber = 0;
    public int mediaNumber = 0;
    public String version = "";
    public String type = "";

    public boolean isExplicit = false;
    public boolean isHires = false;
    public boolean isStreamable = false;
    public boolean isPurchasable = false;
    public boolean isOfficial = false;
    public boolean isPremium = false;

    public String shareUrl = "";
    public int discCount = 0;
    public String performers = "";
    public String link = "";
    /**
     * Starts as an empty list; none of the converters shown fills it.
     */
    public List<Integer> genreIds = new ArrayList<Integer>();
    public boolean isAlbum = false;

    /**
     * Holds SearchArticlesItem entries and starts as an empty list.
     */
    public List<SearchArticlesItem> articles = new ArrayList<SearchArticlesItem>();

    // fields the Qobuz/Tidal screens and parsers read and write
    public long albumDuration;
    public String albumTitle = "";
    /**
     * The int, long and boolean fields in this block have no initializer and start at 0 or false,
     * unlike the String fields, which start as "".
     */
    public int artistAlbumsCount;
    public String artistId = "";
    public String artistSlug = "";
    public String bitDepth = "";
    public String coverAlt = "";
    public String coverImage = "";
    public String coverUrl = "";
    public boolean displayable;
    public boolean downloadable;
    public String extraInfo = "";
    public String formatName = "";
    public String genreColor = "";
    public int genreId;
    public String genreName = "";
    /**
     * Starts as an empty list.
     */
    public List<Integer> genrePath = new ArrayList<Integer>();
    public String genreSlug = "";
    public boolean hires;
    public String hiresStreamable = "";
    public String id = "";
    public String imageLarge = "";
    public String imageSmall = "";
    public String imageThumb = "";
    public String imageThumbnail = "";
    public boolean isFeatured;
    public String itemId = "";
    public int labelAlbumsCount;
    public int labelId;
    public String labelName = "";
    public String labelSlug = "";
    public int labelSupplierId;
    public String maximumBitDepth = "";
    public String maximumSamplingRate = "";
    public int parentalWarning;
    public String popularity = "";
    public boolean previewable;
    public boolean purchasable;
    public long qobuzId;
    public String rawId = "";
    public long releaseTime;
    public int sampleRate;
    public boolean sampleable;
    public String slug = "";
    public boolean streamable;
    public String streamableAt = "";
    public int trackCount;
    public int typeId;
    public String url = "";
}
