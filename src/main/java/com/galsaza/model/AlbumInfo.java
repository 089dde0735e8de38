/*
 * A serializable track record, sortable through SortModel, that carries metadata from UPnP servers
 * and other sources. Most fields start as empty strings or zero, so callers can read them without
 * null checks. copyFrom overwrites this object's metadata from another record. fromItem builds a
 * new record from a UPnP DIDL Item, returning null when given null.
 */
package com.galsaza.model;

import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import java.io.Serializable;

import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class AlbumInfo extends SortModel implements Serializable
{

    public String mediaId = "";
    public String title = "";
    public String album = "";
    public String creator = "";
    public String artist = "";
    public String albumArtUri = "";
    public String playUri = "";
    /**
     * Defaults to 1, not 0, when no duration has been set.
     */
    public long duration = 1;
    public int playCount = 0;
    public String sourceType = "";
    public int rating = 0;
    public int sortIndex = 0;
    /**
     * Track number is kept as text and defaults to "0".
     */
    public String track = "0";
    public String folderName = "";
    public String genre = "";
    public int quality = 0;
    public String pinyinName = "";
    public String fileName = "";

    public long songId = 0;
    public long singerId = 0;
    public String format = "";
    public String size = "";
    public String typeDescription = "";
    public int type = 0;
    public long albumId = 0;
    public String publishTime = "";
    public String imageUri = "";

    public int subType = 0;

    public int ordinal = 0;

    /**
     * Copies fields in place from other, which must not be null. mediaId, playCount, folderName,
     * genre, pinyinName, subType and ordinal are not copied, so this object keeps its own values
     * for those.
     */
    public void copyFrom(AlbumInfo other)
    {
        title = other.title;
        album = other.album;
        creator = other.creator;
        artist = other.artist;
        albumArtUri = other.albumArtUri;
        playUri = other.playUri;
        duration = other.duration;
        sourceType = other.sourceType;
        rating = other.rating;
        sortIndex = other.sortIndex;
        publishTime = other.publishTime;

        songId = other.songId;
        singerId = other.singerId;
        format = other.format;
        size = other.size;
        typeDescription = other.typeDescription;
        type = other.type;
        albumId = other.albumId;
        imageUri = other.imageUri;
        track = other.track;
        quality = other.quality;
        fileName = other.fileName;
    }

    @Override
    public String toString()
    {
        // Prints a subset of the fields; mediaId, rating, folderName, genre and the other unlisted
        // fields are left out.
        return "AlbumInfo [title=" + title + ", album=" + album + ", creator=" + creator + ", artist=" + artist + ", albumArtURI="
                + albumArtUri + ", playUri=" + playUri + ", duration=" + duration + ", sourceType="
                + sourceType + ", song_id=" + songId + ", Singer_ID="
                + singerId + ", Format=" + format + ", Size=" + size + ", publish_time="
                + publishTime + ", Type_Description=" + typeDescription
                + ", type=" + type + ", album_id=" + albumId + ", track=" + track + ", quality=" + quality + "]";
    }


    @Override
    public boolean equals(Object o)
    {
        // Compares by SortModel's equality; none of the fields declared in this class are compared
        // here.
        return super.equals(o);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAlbum()
    {
        return album;
    }


    public String getArtist()
    {
        return artist;
    }

    public String getSourceType()
    {
        return sourceType;
    }

    /**
     * Title comes straight from the item. A null creator becomes "" and is copied into artist, and
     * sourceType is always "UPnPServer" for records built here.
     */
    public static AlbumInfo fromItem(Item item)
    {
        if (item != null)
        {
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.title = item.getTitle();

            albumInfo.creator = item.getCreator();
            albumInfo.creator = albumInfo.creator == null ? "" : albumInfo.creator;
            albumInfo.artist = albumInfo.creator;
            albumInfo.sourceType = "UPnPServer";

            // first non-blank resource value is the play uri
            String uri = null;
            // For example, resources with values null, "  " and a URL give the URL; when no value
            // is non-blank, playUri ends up as "".
            for(Res res : item.getResources())
            {
                String value = res.getValue();
                if(value != null && value.trim().length() != 0)
                {
                    uri = value;
                    break;
                }
            }
            if(uri != null)
            {
                albumInfo.playUri = uri;
            }
            else
            {
                albumInfo.playUri = "";
            }
            // Album art is taken from DIDLContentScanner rather than from the resources scanned
            // above.
            albumInfo.albumArtUri = DIDLContentScanner.getAlbumArtUri(item);
            return albumInfo;
        }
        return null;
    }
}
