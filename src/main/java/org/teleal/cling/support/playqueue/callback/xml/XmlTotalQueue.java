/*
 * Parses total-queue XML into a PlayQueueItem with a SAX handler: the queue, its name and each
 * ListRoot list. startElement records the tag and creates the queue or a list item, characters
 * writes the tag's text into the field it names, and endElement stores each finished list and
 * clears the tag. Numbers are parsed with no fallback, so bad numeric text throws
 * NumberFormatException out of the parse.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.model.PlayQueueItem;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTotalQueue {

	public static class TotalQueueXmlHandler extends DefaultHandler {
    	
    	String currentElement = null;
		PlayQueueItem currentQueue = null;
		/**
		 * -1 until CurrentPlayList opens, 0 while its name is awaited, then 1; only at 0 does a
		 * Name go to the queue.
		 */
		int playlistState = -1;
		ListInfoItem currentListItem = null;
		final String listRootTag = "ListRoot";
		final String listRootOpenTag = "<ListRoot>";
		final String listRootCloseTag = "</ListRoot>";
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			this.currentElement = qName;
			// The queue and each list item are made, and the queue name awaited, at the opening
			// tags, whether or not whitespace follows them.
			if(qName.equals("PlayQueue")){
				currentQueue = new PlayQueueItem();
			}
			else if(qName.equals("CurrentPlayList")){
				playlistState = 0;
			}
			else if(qName.equals(listRootTag)){
				currentListItem = new ListInfoItem();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if(null == currentElement) return;
			
			String temp = new String(ch, start, length).trim();
			
			if(currentElement.equals("PlayQueue")){
				// made in startElement
			}
			else if(currentElement.equals("TotalQueue")){
				currentQueue.totalCount = Integer.parseInt(temp);
			}
			else if(currentElement.equals("CurrentPlayList")){
				// set in startElement
			}
			else if(currentElement.equals("Name")){
				// Example: CurrentPlayList then Name "Q" names the queue "Q"; each later Name goes
				// to the current list item, and one seen before any list item is dropped.
				if(playlistState == 0){
					currentQueue.name = temp;
					++playlistState;
				}else if(null != currentListItem){
					currentListItem.name = temp;
				}
			}
			else if(currentElement.equals(listRootTag)){
				// made in startElement
				//wait for endElement.
			}
			else if(currentElement.equals("ListInfo")){
				// ListInfo 本身不处理
			}
			else if(currentElement.equals("Source")){
				// This and the fields below write into currentListItem, so a ListRoot must have
				// opened first.
				currentListItem.source = temp;
			}
			else if(currentElement.equals("SearchUrl")){
				// SAX can split the URL into several calls (at &amp; and the like): the pieces add up.
				currentListItem.searchUrl += temp;
			}
			else if(currentElement.equals("Quality")){
				currentListItem.quality = Integer.parseInt(temp);
			}
			else if(currentElement.equals("UpdateTime")){
				currentListItem.updateTime = Long.parseLong(temp);
			}
			else if(currentElement.equals("LastPlayIndex")){
				currentListItem.lastPlayIndex = Integer.parseInt(temp);
			}
			else if(currentElement.equals("TrackNumber")){
				currentListItem.trackNumber = Integer.parseInt(temp);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			super.endElement(uri, localName, qName);

			this.currentElement = qName;
			if(this.currentElement.equals(listRootTag)){
				// Keyed by list name: a second list with the same name replaces the first but
				// keeps its original map position.
				currentQueue.listItems.put(currentListItem.name, currentListItem);
			}
			// Cleared so text between tags is skipped by the null check in characters.
			this.currentElement = null;
		}
    }
}
