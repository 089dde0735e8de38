/*
 * Builds an AlexaAlbumInfo by copying the generic album parse of the same XML. It then pulls
 * song:controls into index and song:subid into extra using plain string searches.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.alexa;

import android.text.TextUtils;

import com.galsaza.model.alexa.AlexaAlbumInfo;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public class AlexaAlbumInfoXML {
	
	public synchronized static AlexaAlbumInfo parseAlbumInfo(String xml) {
		AlexaAlbumInfo aInfo = new AlexaAlbumInfo();
		aInfo.copyFrom(XmlAlbumInfo.parseAlbumInfo(xml));
		
		String sIndex = "";
		try {
			// Takes the text from the opening tag up to the first closing tag and drops the
			// opening tag: '<song:controls>3</song:controls>' gives '3'. A missing closing tag
			// makes substring throw and leaves the value empty.
			if (xml.contains("<song:controls>")) {
				int indexx = xml.indexOf("<song:controls>");
				int indexxEnd = xml.indexOf("</song:controls>");
				sIndex = xml.substring(indexx, indexxEnd).replace("<song:controls>", "");
			}
		} catch (Exception e) {
		}
		
		if (!TextUtils.isEmpty(sIndex)) {
			try {
				// Unparseable text, including text with surrounding spaces, sets index to -1; an
				// absent tag keeps the copied index.
				aInfo.index = Integer.parseInt(sIndex);
			} catch (Exception e) {
				aInfo.index = -1;
			}
			
		}
		
		String extra = "";
		try {
			if (xml.contains("<song:subid>")) {
				int indexx = xml.indexOf("<song:subid>");
				int indexxEnd = xml.indexOf("</song:subid>");
				extra = xml.substring(indexx, indexxEnd).replace("<song:subid>", "");
			}
		} catch (Exception e) {
		}
		
		// extra is always assigned, and is empty when song:subid is absent.
		aInfo.extra = extra;
		return aInfo;
	}
}
