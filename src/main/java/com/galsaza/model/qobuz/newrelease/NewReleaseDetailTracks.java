package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;

/**
 * One track of a Qobuz album as the album detail request gives it. Numbers stay strings, as the
 * answer holds them.
 */
public class NewReleaseDetailTracks extends QobuzBaseItem {
    public String title = "";
    public String trackId = "";
    /**
     * The only flag that starts true, so a track whose flags were never set counts as available.
     */
    public boolean available = true;
    public boolean fullTrackAvailable;
    public String composerId = "";
    public String composerName = "";
    public String performers = "";
    public String duration = "";
    public String performerId = "";
    public String performerName = "";
    public String copyright = "";
    public String mediaNumber = "";
    public String trackNumber = "";
    public String version = "";
    public boolean purchasable;
    public boolean streamable;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public String streamableAt = "";
    public String maximumSamplingRate = "";
    public String maximumBitDepth = "";
    public boolean hires;

    /**
     * The track as a play queue entry; other kinds of item give an empty AlbumInfo.
     */
    @Override
    public AlbumInfo toAlbumInfo(QobuzBaseItem item) {
        AlbumInfo albumInfo = new AlbumInfo();
        // Any other item kind returns an AlbumInfo with all its defaults.
        if (item instanceof NewReleaseDetailTracks) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks) item;
            albumInfo.title = track.title;
            albumInfo.artist = track.performerName;
            albumInfo.creator = track.composerName;
            // album and albumArtUri come from the fields the item inherits from QobuzBaseItem.
            albumInfo.album = track.album;
            albumInfo.albumArtUri = track.albumArtUri;
            albumInfo.sourceType = "Qobuz";
            albumInfo.track = track.trackNumber;
            // Only an all-digit id is parsed. Otherwise songId keeps AlbumInfo's default.
            if (track.trackId.matches("\\d+"))
                albumInfo.songId = Long.parseLong(track.trackId);
            if (track.duration.matches("\\d+"))
                albumInfo.duration = Long.parseLong(track.duration) * 1000;
        }
        return albumInfo;
    }
}
