/*
 * Builds Douban album details from one item's XML. The shared album fields come from XmlAlbumInfo,
 * and then the station id, song id and like value are cut out of the raw text. Each extracted
 * string is XML-decoded and stripped of CDATA markers before it is stored.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DoubanAlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class XmlDoubanAlbumInfo {

	/**
	 * Synchronized on the class, so concurrent calls run one at a time. Both <song:id> and
	 * <song:like> must be present: if either tag is absent, indexOf gives -1 and substring throws.
	 */
	public synchronized static DoubanAlbumInfo parseAlbumInfo(String xmlStr) {

		DoubanAlbumInfo info = new DoubanAlbumInfo();
		AlbumInfo ai = XmlAlbumInfo.parseAlbumInfo(xmlStr);
		info.copyFrom(ai);

		String albumId = "";
		// The id group stops at its closing quote, and the loop keeps only the last match.
		Pattern p = Pattern.compile("<item([' ']+)id=\"([^\"]*)\"[^>]*>");
		Matcher m = p.matcher(xmlStr);
		while (m.find()) {
			albumId = m.group(2);
		}
		// Cuts from the opening tag up to, but not including, the closing tag, so the opening tag
		// still has to be removed. For example, "<song:id>42</song:id>" gives "<song:id>42" and
		// then "42".
		String songId = xmlStr.substring(xmlStr.indexOf("<song:id>"),
				xmlStr.indexOf("</song:id>"));
		songId = songId.replace("<song:id>", "");

		String songLike = xmlStr.substring(xmlStr.indexOf("<song:like>"),
				xmlStr.indexOf("</song:like>"));
		songLike = songLike.replace("<song:like>", "");

		// Each value is decoded and then has any CDATA opening and closing markers removed; values
		// without them pass through unchanged.
		songId = XmlUtilPlayQueue.decodeXml(songId);
		songId = songId.replace("<![CDATA[", "");
		songId = songId.replace("]]>", "");

		songLike = XmlUtilPlayQueue.decodeXml(songLike);
		songLike = songLike.replace("<![CDATA[", "");
		songLike = songLike.replace("]]>", "");

		albumId = XmlUtilPlayQueue.decodeXml(albumId);
		albumId = albumId.replace("<![CDATA[", "");
		albumId = albumId.replace("]]>", "");

		info.songId2 = songId;
		info.songLike = songLike;
		info.stationId = albumId;

		return info;
	}
}
