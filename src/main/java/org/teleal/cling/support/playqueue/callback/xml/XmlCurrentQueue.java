/*
 * Parses current-queue XML into a CurrentQueueItem through a SAX handler. startElement records the
 * open tag, characters fills the queue, list info and buffers according to it, and endElement
 * turns finished buffers into list info and albums, then clears the tag. Objects appear in order:
 * the queue when text follows PlayList, the list info when ListName closes, the album list when
 * text follows Tracks, and one album per Metadata close, added when its TrackRoot closes.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.playqueue.callback.model.CurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlCurrentQueue {

	/**
	 * State carried across callbacks for one document; nothing resets it, so each parse needs a
	 * new handler.
	 */
	static class CurrentQueueXmlHandler extends DefaultHandler {
		
		final String trackRootTag = "TrackRoot";
		final String trackRootOpenTag = "<TrackRoot>";
		final String trackRootCloseTag = "</TrackRoot>";
		
		CurrentQueueItem currentQueue = null;
		ListInfoItem currentListInfo = null;
		AlbumInfo currentAlbum = null;
		
		StringBuffer metadataBuffer = null;
		StringBuffer urlBuffer = null;
		StringBuffer listNameBuffer = null;
    	
    	String currentElement = null;
		
		@Override
		public void startDocument() throws SAXException {

			super.startDocument();
		}
		
		@Override
		public void endDocument() throws SAXException {

			super.endDocument();
			LogsUpnpSearchUtil.debug("label", "end document ListRoot:" + currentQueue.albums.size());
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			super.startElement(uri, localName, qName, attributes);
			// currentElement is reset in endElement, so whitespace after a closing tag is not
			// passed to the branches below under the tag that was just closed.
			this.currentElement = qName;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Null only before the first element opens; after any close it is "", which no branch
			// matches, so text between tags is ignored.
			if(null == currentElement) return;

			String temp = new String(ch, start, length).trim();
			LogsUpnpSearchUtil.debug("label", this.currentElement + ";" + length + "," + ch.length + "==>Value:" + temp);

			// The queue and name buffer exist only if some text, even whitespace, follows the
			// PlayList open tag.
			if(currentElement.equals("PlayList")){
				currentQueue = new CurrentQueueItem();
				listNameBuffer = new StringBuffer();
			}else if(currentElement.equals("ListName")){
				// SAX may split text across calls; the trimmed pieces are joined.
				listNameBuffer.append(temp);
			}
			else if(currentElement.equals("ListInfo")){
				// ListInfo 本身不处理
			}
			else if(currentElement.equals("SourceName")){
				currentListInfo.source = temp;
			}
			else if(currentElement.equals("SearchUrl")){
				currentListInfo.searchUrl = (null == currentListInfo.searchUrl ? "" : currentListInfo.searchUrl) + temp;
			}
			else if(currentElement.equals("TrackNumber")){
				try {
					currentListInfo.trackNumber = Integer.parseInt(temp);
				} catch (Exception e) {
					// Each call overwrites, so a number split across calls keeps only what the
					// last call parsed, or 0 if that fails.
					currentListInfo.trackNumber = 0;
				}
			}
			else if(currentElement.equals("Quality")){
				try {
					currentListInfo.quality = Integer.parseInt(temp);
				} catch (Exception e) {
					currentListInfo.quality = 0;
				}
			}
			else if(currentElement.equals("UpdateTime")){
				try {
					currentListInfo.updateTime = Long.parseLong(temp);
				} catch (Exception e) {
					currentListInfo.updateTime = 0;
				}
			}
			else if(currentElement.equals("LastPlayIndex")){
				try {
					currentListInfo.lastPlayIndex = Integer.parseInt(temp);
				} catch (Exception e) {
					currentListInfo.lastPlayIndex = 0;
				}
			}
			else if(currentElement.equals("Tracks")){
				// The album list exists only once text follows the Tracks open tag.
				currentQueue.albums = new ArrayList<AlbumInfo>();
			}
			else if(currentElement.equals(trackRootTag)){
				urlBuffer = new StringBuffer();
				metadataBuffer = new StringBuffer();
			}
			else if(currentElement.equals("URL")){
				urlBuffer.append(temp);
			}
			else if(currentElement.equals("Metadata")){
				// Raw, untrimmed chunks keep the embedded metadata intact; trimming happens once,
				// when it closes.
				metadataBuffer.append(ch, start, length);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			super.endElement(uri, localName, qName);
			
			if(null == currentElement) return;
			
			// currentElement still names the last opened tag, so this holds when ListName closes;
			// the list info is built then, so SourceName and the other fields must come after
			// ListName.
			if(currentElement.equals("ListName")){
				currentListInfo = new ListInfoItem();
				currentListInfo.name = listNameBuffer.toString();
			}
			
			// Tested by qName because currentElement was cleared when the last child of ListInfo
			// closed.
			if(qName.equals("ListInfo")){
				currentQueue.listInfo = currentListInfo;
			}
			else if(currentElement.equals("Metadata")){
				try {
					// The metadata is preprocessed and parsed into an album, which gets the URL
					// collected for this track.
					currentAlbum = XmlAlbumInfo.parse(XmlUtilPlayQueue.preprocess(metadataBuffer.toString().trim()));
					currentAlbum.playUri = urlBuffer.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			else if(qName.equals(trackRootTag)){
				// Checks qName, the tag being closed, so this branch runs whenever TrackRoot ends.
				if(null != currentAlbum)
					currentQueue.albums.add(currentAlbum);
			}
			// Set to "" rather than null so later whitespace matches no branch while endElement
			// still runs its qName checks.
			currentElement = "";
		}
	}
}
