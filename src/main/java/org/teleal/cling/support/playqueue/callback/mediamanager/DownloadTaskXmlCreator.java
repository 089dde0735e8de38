/*
 * Supplies XMLUtil.unescapeXml, which hands the text to XmlUtilPlayQueue.unescapeXml and returns
 * its result.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class DownloadTaskXmlCreator {

	public static abstract class XMLUtil {
		public static String unescapeXml(String str) {
			return XmlUtilPlayQueue.unescapeXml(str);
		}
	}

}
