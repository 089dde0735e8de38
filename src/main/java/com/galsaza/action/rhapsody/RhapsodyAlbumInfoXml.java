/*
 * Builds a RhapsodyAlbumInfo from a play-queue XML string. The shared XmlAlbumInfo parser fills
 * the common album fields, and fromAlbumInfo copies them into the Rhapsody subclass.
 * parseAlbumInfo then takes two extra values straight from the raw text.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public class RhapsodyAlbumInfoXml {

    /**
     * Synchronized on the class, so concurrent calls run one at a time.
     */
    public static synchronized RhapsodyAlbumInfo parseAlbumInfo(String xmlStr) {

        RhapsodyAlbumInfo albumInfo = null;
        albumInfo = fromAlbumInfo(XmlAlbumInfo.parseAlbumInfo(xmlStr));

        // value of the item's id attribute
        Pattern pattern;
        Matcher matcher;
        // The lookbehind and lookahead keep only the text between the first item id=" and its
        // closing quote; for <item id="a1" restricted="1"> the match is a1.
        pattern = Pattern.compile("(?<=item id=\").*?(?=\")");
        matcher = pattern.matcher(xmlStr);
        if (matcher.find()) {
            String str = matcher.group();
            albumInfo.mediaId = str;
        } else {
            albumInfo.mediaId = "";
        }

        if (xmlStr.contains("<song:id>")) {
            // For <song:id>42</song:id> the substring runs from the opening tag up to the closing
            // tag, giving <song:id>42, and removing the opening tag leaves 42.
            albumInfo.subtitle = xmlStr.substring(xmlStr.indexOf("<song:id>"), xmlStr.indexOf("</song:id>")).replace("<song:id>", "");
        } else {
            albumInfo.subtitle = "";
        }
        return albumInfo;
    }

    public static RhapsodyAlbumInfo fromAlbumInfo(AlbumInfo info) {
        RhapsodyAlbumInfo albumInfo = new RhapsodyAlbumInfo();
        albumInfo.title = info.title;
        albumInfo.albumArtUri = info.albumArtUri;
        albumInfo.album = info.album;
        albumInfo.artist = info.artist;
        albumInfo.playUri = info.playUri;
        albumInfo.sourceType = info.sourceType;
        albumInfo.sourceType = info.sourceType;
        albumInfo.creator = info.creator;
        albumInfo.duration = info.duration;

        return albumInfo;
    }
}
