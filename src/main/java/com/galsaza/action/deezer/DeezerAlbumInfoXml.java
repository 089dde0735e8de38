package com.galsaza.action.deezer;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

/**
 * Builds a DeezerAlbumInfo from the speaker's metadata XML: the common album fields from the
 * shared album parser, and the song id from its song:id element.
 */
public class DeezerAlbumInfoXml {

    public static synchronized AlbumInfo parseAlbumInfo(String xmlStr) {
        AlbumInfo info = XmlAlbumInfo.parseAlbumInfo(xmlStr);
        DeezerAlbumInfo albumInfo = new DeezerAlbumInfo();
        // If the shared parser returns null, the result still carries the source type and, if
        // present, the song id.
        if (info != null) {
            albumInfo.copyFrom(info);
            albumInfo.mediaId = info.mediaId; // the item id: the station id while a station plays
        }
        albumInfo.sourceType = "Deezer";
        // Only the first song:id pair is read. Without it songId keeps its default; text that is
        // not a number sets 0.
        int start = xmlStr.indexOf("<song:id>");
        int end = xmlStr.indexOf("</song:id>");
        if (start >= 0 && end > start) {
            try {
                albumInfo.songId = Long.parseLong(xmlStr.substring(start + "<song:id>".length(), end).trim());
            } catch (NumberFormatException e) {
                albumInfo.songId = 0;
            }
        }
        return albumInfo;
    }
}
