/*
 * Builds iHeartRadio album details from one item's XML, reusing the shared fields parsed by
 * XmlAlbumInfo. It adds the item id from the last item tag, uses the shared type description as
 * the parent id, and stores an optional song sub-id as the source id.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.iheartradio;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class XmlIHeartRadioAlbumInfo {
	public synchronized static IHeartRadioAlbumInfo parseAlbumInfo(
			String xmlStr) {

		IHeartRadioAlbumInfo info = new IHeartRadioAlbumInfo();
		AlbumInfo ai = XmlAlbumInfo.parseAlbumInfo(xmlStr);
		info.copyFrom(ai);

		String itemId = "";
		// Matches up to the closing quote; when several items exist, only the last match is kept.
		Pattern p = Pattern.compile("<item([' ']+)id=\"([^\"]*)\"");
		Matcher m = p.matcher(xmlStr);
		while (m.find()) {
			itemId = m.group(2);
		}

		itemId = XmlUtilPlayQueue.decodeXml(itemId);
		itemId = itemId.replace("<![CDATA[", "");
		itemId = itemId.replace("]]>", "");

		// The sub-id is optional. Without the opening tag, or if substring fails because the
		// closing tag is missing, the value stays empty.
		String songsubid = "";
		try {
			if (xmlStr.contains("<song:subid>")) {
				songsubid = xmlStr.substring(xmlStr.indexOf("<song:subid>"),
						xmlStr.indexOf("</song:subid>"));
				songsubid = songsubid.replace("<song:subid>", "");
			}
		} catch (Exception e) {

		}

		info.itemId = itemId;
		info.parentId = ai.typeDescription;
		info.sourceId = songsubid;
		return info;
	}
}
