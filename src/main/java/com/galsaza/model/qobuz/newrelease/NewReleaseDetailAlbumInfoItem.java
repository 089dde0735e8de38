package com.galsaza.model.qobuz.newrelease;

/**
 * Counts, duration, bit depth and sampling rate stay strings as received, so they must be parsed
 * before any arithmetic. id and albumId are separate fields.
 */
public class NewReleaseDetailAlbumInfoItem {
    public String id = "";
    public String bookletUrl = "";
    public String artistName = "";
    public String albumId = "";
    public String imageUrl = "";
    public String artistId = "";
    public String title = "";

    // album fields read from album/get
    public String artistAlbumsCount = "";
    public String artistSlug = "";
    public String copyright = "";
    public String createdAt = "";
    public String description = "";
    /**
     * The flags default to false until the album/get answer sets them.
     */
    public boolean displayable;
    public boolean downloadable;
    public String duration = "";
    public String genreColor = "";
    public String genreId = "";
    public String genreName = "";
    public String genreSlug = "";
    public String goodiesDescription = "";
    public String goodiesFileFormatId = "";
    public String goodiesId = "";
    public String goodiesName = "";
    public String goodiesOriginalUrl = "";
    public String goodiesUrl = "";
    public boolean hires;
    public String imageLarge = "";
    public String imageSmall = "";
    public String imageThumbnail = "";
    public String maximumBitDepth = "";
    public String maximumSamplingRate = "";
    public String mediaCount = "";
    public boolean previewable;
    public String productSalesFactorsYearly = "";
    public String productUrl = "";
    public boolean purchasable;
    public String qobuzId = "";
    public String relativeUrl = "";
    public String releasedAt = "";
    public boolean sampleable;
    public String slug = "";
    public boolean streamable;
    public String streamableAt = "";
    public String tracksCount = "";
    public String tracksLimit = "";
    public String tracksOffset = "";
    public String tracksTotal = "";
    public String url = "";
}
