/*
 * Holds one playlist track entry, mostly as text, and converts it in two ways: toNewReleaseItem
 * fills a QobuzNewReleasesItem and toAlbumInfo fills an AlbumInfo. Numeric text is parsed only
 * after ByteIntConverter.isNumeric accepts it. Text it rejects leaves the target's default in
 * place instead of throwing. The large block of album-prefixed, performer and composer fields
 * after the converters is not read by either method.
 */
package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;

public class PlaylistDetailItem extends QobuzBaseItem
{
    public String id = "";
    public String name = "";
    public String description = "";
    public String title = "";

    public String ownerName = "";
    public String ownerId = "";
    public String trackCount = "";
    public String discCount = "";
    public String link = "";
    public String url = "";
    public String shareUrl = "";
    public String albumTitle = "";
    public String imageUrl = "";
    public String releasedAt = "";
    public String type = "";
    public String mediaCount = "";
    public String coverUrl = "";
    public String albumArtUri = "";
    public String rights = "";
    public String subtitle = "";
    public String sourceId = "";
    public String albumUrl = "";
    public String singerId = "";
    public String composer = "";
    public String artistImageUrl = "";
    public String lyrics = "";
    public String artist = "";
    public String updatedAt = "";
    public String hint = "";

    public boolean isExplicit = false;
    public boolean isHires = false;
    public boolean isStreamable = false;
    public boolean isSingle = false;
    public boolean isHidden;
    public boolean isAvailable = false;

    public String publisher = "";
    public String category = "";
    public String releaseDate = "";
    public String releaseType = "";
    public boolean isPublic = false;
    public String sortKey = "";
    public String slug = "";

    public String curator = "";
    public String genreSlug = "";
    public String tagLine = "";
    public String popularity = "";
    public String plays = "";
    public boolean isFollowed = false;
    public boolean isOwned = false;
    public boolean isSubscribed = false;

    public boolean isPurchased = false;
    public boolean isDownloadable = false;
    public boolean isDownloaded = false;
    public String createdAt = "";

    public String albumId = "";
    public String label = "";
    public String genre = "";
    public boolean isFavorite = false;
    public String duration = "";
    public String color = "";
    public String imageThumb = "";

    /**
     * Reads only the argument and returns a new item, with string fields assigned as they are.
     * Each numeric field is set only when isNumeric accepts the source text, so a releasedAt of
     * "1234" becomes 1234L. Text that isNumeric rejects leaves releasedAt at the target's 0.
     */
    public QobuzNewReleasesItem toNewReleaseItem(PlaylistDetailItem item)
    {
        QobuzNewReleasesItem newReleasesItem = new QobuzNewReleasesItem();
        newReleasesItem.title = item.title;
        newReleasesItem.imageUrl = item.imageUrl;
        newReleasesItem.type = item.type;
        newReleasesItem.albumUrl = item.albumUrl;

        if(ByteIntConverter.isNumeric(item.releasedAt))
            newReleasesItem.releasedAt = Long.parseLong(StringUtils.isEmpty(item.releasedAt) ? "0" : item.releasedAt);

        newReleasesItem.artistName = item.albumArtUri;
        // trackCount, mediaCount and discCount use Integer.parseInt, so if isNumeric accepts a
        // value outside int range the parse throws NumberFormatException. releasedAt and updatedAt
        // use Long.parseLong and take larger values.
        if(ByteIntConverter.isNumeric(item.trackCount))
            newReleasesItem.tracksCount = Integer.parseInt(StringUtils.isEmpty(item.trackCount) ? "0" : item.trackCount);
        if(ByteIntConverter.isNumeric(item.mediaCount))
            newReleasesItem.mediaCount = Integer.parseInt(StringUtils.isEmpty(item.mediaCount) ? "0" : item.mediaCount);
        // updatedAt goes through a long parse, as numericId is a long.
        if(ByteIntConverter.isNumeric(item.updatedAt))
            newReleasesItem.numericId = Long.parseLong(StringUtils.isEmpty(item.updatedAt) ? "0" : item.updatedAt);

        newReleasesItem.identifier = item.albumTitle;
        newReleasesItem.albumId = item.albumId;
        newReleasesItem.genre = item.genre;
        newReleasesItem.label = item.label;
        newReleasesItem.shareUrl = item.shareUrl;

        if(ByteIntConverter.isNumeric(item.discCount))
            newReleasesItem.discCount = Integer.parseInt(StringUtils.isEmpty(item.discCount) ? "0" : item.discCount);

        newReleasesItem.trackId = item.composer;
        newReleasesItem.artistImageUrl = item.artistImageUrl;
        newReleasesItem.link = item.link;
        newReleasesItem.isAlbum = item.isFavorite;

        return newReleasesItem;
    }

    /**
     * Converts only when the argument is a PlaylistDetailItem. For any other QobuzBaseItem it
     * returns a new AlbumInfo with nothing set here. It reads the argument, not this.
     */
    @Override
    public AlbumInfo toAlbumInfo(QobuzBaseItem item)
    {
        AlbumInfo albumInfo = new AlbumInfo();

        if(item instanceof PlaylistDetailItem) {
            PlaylistDetailItem audioPlayItem = (PlaylistDetailItem) item;
            albumInfo.album = audioPlayItem.title;
            albumInfo.albumArtUri = audioPlayItem.albumArtUri;
            albumInfo.albumArtUri = albumInfo.albumArtUri;

            // songId may be written twice, first from composer and then from id, so id wins when
            // both pass isNumeric. With composer "12" and id "34", songId ends as 34. If isNumeric
            // rejects id it stays 12, and if both are rejected it keeps AlbumInfo's own default.
            if(ByteIntConverter.isNumeric(audioPlayItem.composer))
                albumInfo.songId = Long.parseLong(audioPlayItem.composer);

            // The same fixed label is written for every converted entry.
            albumInfo.sourceType = "Qobuz";
            albumInfo.mediaId = "wiimu_search://" + audioPlayItem.id;

            if(ByteIntConverter.isNumeric(audioPlayItem.id))
                albumInfo.songId = Long.parseLong(audioPlayItem.id);

            albumInfo.artist = audioPlayItem.artist;
        }
        return albumInfo;
    }

    // fields the Qobuz/Tidal screens and parsers read and write
    public String albumArtistAlbumsCount = "";
    public String albumArtistId = "";
    public String albumArtistName = "";
    /**
     * These booleans have no initializer and start false.
     */
    public boolean albumDisplayable;
    public boolean albumDownloadable;
    public String albumDuration = "";
    public String albumGenreColor = "";
    public String albumGenreId = "";
    public String albumGenreName = "";
    public String albumGenreSlug = "";
    public boolean albumHires;
    public String albumImageLarge = "";
    public String albumImageSmall = "";
    public String albumImageThumbnail = "";
    public String albumLabelAlbumsCount = "";
    public String albumLabelId = "";
    public String albumLabelName = "";
    public String albumLabelSupplierId = "";
    public String albumMaximumBitDepth = "";
    public String albumMaximumSamplingRate = "";
    public String albumPopularity = "";
    public boolean albumPreviewable;
    public boolean albumPurchasable;
    public String albumPurchasableAt = "";
    public String albumQobuzId = "";
    public String albumReleasedAt = "";
    public boolean albumSampleable;
    public boolean albumStreamable;
    public String albumStreamableAt = "";
    public String albumTracksCount = "";
    public String artistId = "";
    public String artistName = "";
    public String composerId = "";
    public String composerName = "";
    public String copyright = "";
    public boolean displayable;
    public boolean downloadable;
    public boolean fullTrackAvailable;
    public boolean hires;
    public String maximumBitDepth = "";
    public String maximumSamplingRate = "";
    public String mediaNumber = "";
    public String performerId = "";
    public String performerName = "";
    public String performers = "";
    public String playlistTrackId = "";
    public String position = "";
    public boolean previewable;
    public boolean purchasable;
    public String purchasableAt = "";
    public boolean sampleable;
    public boolean streamable;
    public String streamableAt = "";
    public String trackId = "";
    public String trackNumber = "";
    public String version = "";
}
