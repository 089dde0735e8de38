/*
 * Holds one track search result as text, flags and album-prefixed fields, and converts it in two
 * ways: toNewReleaseItem builds a QobuzNewReleasesItem, and toAlbumInfo builds an AlbumInfo whose
 * mediaId comes from the parsed track id. Numeric text is parsed only when
 * ByteIntConverter.isNumeric accepts it, so rejected text leaves the target's default instead of
 * throwing. The field block after the converters is read by neither of them.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTracksItem extends QobuzBaseItem
{
    /**
     * Starts at -1, which lies outside the range of list indexes.
     */
    public int position = -1;

    public String trackId = "";
    public String composer = "";
    public String sourceId = "";
    public String title = "";
    public String tagLine = "";
    public String originalTitle = "";
    public String trackCount = "";
    public List<Integer> genreIds = new ArrayList<Integer>();
    public String discCount = "";
    public String link = "";
    public String subtitle = "";
    public String shareUrl = "";
    public String versionTag = "";
    public String albumArtUri = "";
    public String description = "";
    public String mediaCount = "";
    public String publisher = "";
    public String releaseDate = "";
    public String albumUrl = "";
    public String explicitTag = "";
    public String composerName = "";
    public String albumTitle = "";
    public String type = "";
    public String album = "";
    public String releasedAt = "";
    public String artistUrl = "";
    public String artistId = "";
    public String artistImageUrl = "";
    public String rights = "";
    public String artist = "";
    public String updatedAt = "";
    public String mediaType = "";
    public boolean isExplicit = false;
    public boolean isHires = false;
    public boolean isStreamable = false;
    public boolean isSingle = false;
    public boolean isHidden = false;
    public boolean isAvailable = false;
    /**
     * lyrics and lyricsUrl start null, unlike the other strings, which start as "", so code
     * reading them must allow for null.
     */
    public String lyrics = null;

    public String hiresQuality = "";
    public String formatId = "";
    public String maximumBitDepth = "";
    public String maximumSamplingRate = "";
    public String performers = "";
    public String composerId = "";
    public String mediaUrl = "";
    public String streamUrl = "";
    public String coverLarge = "";
    public boolean isDownloadable = false;
    public boolean isStreamableHd = false;
    public boolean isPurchasable = false;

    public boolean isSampled = false;
    public boolean isRepeatable = false;
    public boolean isPlayable = false;

    public String lyricsUrl = null;

    public String albumId = "";
    public String label = "";
    public String genre = "";
    public boolean isFavorite = false;

    /**
     * Reads only the argument and builds a new item, with string fields assigned as they are. A
     * releasedAt of "1234" becomes 1234L, while text that isNumeric rejects leaves it at 0.
     * genreIds is not carried over, so the target keeps its own empty list.
     */
    public QobuzNewReleasesItem toNewReleaseItem(SearchTracksItem tracksItem)
    {
        QobuzNewReleasesItem item = new QobuzNewReleasesItem();

        item.title = tracksItem.album;
        item.imageUrl = tracksItem.artist;
        item.type = tracksItem.type;

        item.albumUrl = tracksItem.albumUrl;

        if(ByteIntConverter.isNumeric(tracksItem.releasedAt))
            item.releasedAt = Long.parseLong(StringUtils.isEmpty(tracksItem.releasedAt) ? "0" : tracksItem.releasedAt);
        item.artistName = tracksItem.albumArtUri;

        // trackCount, mediaCount and discCount use Integer.parseInt, so a value beyond int range
        // that isNumeric accepts throws NumberFormatException. releasedAt and updatedAt use
        // Long.parseLong.
        if(ByteIntConverter.isNumeric(tracksItem.trackCount))
            item.tracksCount = Integer.parseInt(StringUtils.isEmpty(tracksItem.trackCount) ? "0" : tracksItem.trackCount);
        if(ByteIntConverter.isNumeric(tracksItem.mediaCount))
            item.mediaCount = Integer.parseInt(StringUtils.isEmpty(tracksItem.mediaCount) ? "0" : tracksItem.mediaCount);
        if(ByteIntConverter.isNumeric(tracksItem.updatedAt))
            item.numericId = Long.parseLong(StringUtils.isEmpty(tracksItem.updatedAt) ? "0" : tracksItem.updatedAt);

        item.identifier = tracksItem.albumTitle;
        item.albumId = tracksItem.albumId;
        item.genre = tracksItem.genre;
        item.label = tracksItem.label;

        item.shareUrl = tracksItem.shareUrl;
        if(ByteIntConverter.isNumeric(tracksItem.discCount))
            item.discCount = Integer.parseInt(StringUtils.isEmpty(tracksItem.discCount) ? "0" : tracksItem.discCount);
        item.trackId = tracksItem.artistId;
        item.artistImageUrl = tracksItem.artistImageUrl;
        item.link = tracksItem.link;

        item.isAlbum = tracksItem.isFavorite;

        return item;
    }

    /**
     * Converts only a SearchTracksItem argument. Any other item gets back an AlbumInfo with
     * nothing set here. It reads the argument, not this.
     */
    @Override
    public AlbumInfo toAlbumInfo(QobuzBaseItem item)
    {
        AlbumInfo albumInfo = new AlbumInfo();

        if(item instanceof SearchTracksItem)
        {
            SearchTracksItem audioPlayItem = (SearchTracksItem)item;
            albumInfo.album = audioPlayItem.title;
            albumInfo.albumArtUri = audioPlayItem.artist;

            albumInfo.albumArtUri = albumInfo.albumArtUri;

            // The same fixed label is written for every converted track.
            albumInfo.sourceType = "Qobuz";
            albumInfo.title = audioPlayItem.album;
            albumInfo.artist = audioPlayItem.albumArtUri;

            // Parsed with Integer.parseInt, so a trackId beyond int range that isNumeric accepts
            // throws NumberFormatException. When isNumeric rejects trackId, songId keeps
            // AlbumInfo's own default.
            if(ByteIntConverter.isNumeric(audioPlayItem.trackId))
                albumInfo.songId = Integer.parseInt(StringUtils.isEmpty(audioPlayItem.trackId) ? "0" : audioPlayItem.trackId);

            albumInfo.mediaId = "wiimu_search://" + albumInfo.songId;
        }
        return albumInfo;
    }

    // fields the Qobuz/Tidal screens and parsers read and write
    public String albumArtistAlbumsCount = "";
    public String albumArtistId = "";
    public String albumArtistName = "";
    public String albumArtistSlug = "";
    public boolean albumDisplayable;
    public boolean albumDownloadable;
    public String albumDuration = "";
    public String albumGenreColor = "";
    public String albumGenreId = "";
    public String albumGenreName = "";
    public List<Integer> albumGenrePath = new ArrayList<Integer>();
    public String albumGenreSlug = "";
    public String albumImageLarge = "";
    public String albumImageSmall = "";
    public String albumImageThumbnail = "";
    public String albumLabelAlbumsCount = "";
    public String albumLabelId = "";
    public String albumLabelName = "";
    public String albumLabelSlug = "";
    public String albumLabelSupplierId = "";
    public String albumMaximumBitDepth = "";
    public String albumMaximumSamplingRate = "";
    public String albumMediaCount = "";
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
    public String artistName = "";
    /**
     * Starts true, unlike the other booleans in this block, which have no initializer and start
     * false.
     */
    public boolean available = true;
    public String copyright = "";
    public boolean displayable;
    public boolean downloadable;
    public String extraInfo = "";
    public boolean fullTrack;
    public boolean fullTrackAvailable;
    public boolean hires;
    public String id = "";
    public String imageUrl = "";
    public String info = "";
    /**
     * Starts at -1, like position.
     */
    public int itemType = -1;
    public String mediaNumber = "";
    public String performerId = "";
    public String performerName = "";
    public boolean previewable;
    public boolean purchasable;
    public String purchasableAt = "";
    public boolean sampleable;
    public boolean streamable;
    public String streamableAt = "";
    public String trackNumber = "";
    public String version = "";
}
