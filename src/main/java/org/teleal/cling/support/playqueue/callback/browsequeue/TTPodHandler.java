/*
 * Fills a SourceItemTTPod from queue XML through SAX callbacks. startElement remembers the open
 * tag, and characters appends text for Name, Source, SearchUrl, Quality, UpdateTime, LastPlayIndex
 * and TrackNumber into a single buffer. endElement trims that buffer into the matching base field
 * and replaces it with an empty one. The inherited parseItem starts the parse and returns the item
 * created in the constructor. ListName is not handled, so its text is neither collected nor
 * stored.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemTTPod;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TTPodHandler extends SimpleTotalQueueParseHandler
{	
	/**
	 * Not reset at end tags, so whitespace after a closing tag is appended under the tag that just
	 * closed. It carries into the next collected value, where trim removes it.
	 */
	String elementName = null;
	StringBuffer textBuffer = null;
	public TTPodHandler(String queueName)
	{
		super(queueName);
		// Must be in place before parseItem runs, since endElement writes straight into
		// sourceItem.
		sourceItem = new SourceItemTTPod();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{		
		super.characters(ch, start, length);
		if(null != elementName)
		{
			String str = new String(ch,start,length);;
			// Text is appended because SAX may deliver one text node in several chunks; ListInfo
			// and unlisted tags contribute nothing.
			if(elementName.equals("Name"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("ListInfo"))
			{
				 
			}
			else if(elementName.equals("Source"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("SearchUrl"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("Quality"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("UpdateTime"))
			{
				if( null == textBuffer)
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("LastPlayIndex"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("TrackNumber"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}			
		}
	}

	@Override
	public void endElement(String uri, String localName, String tag)
			throws SAXException 
	{
		super.endElement(uri, localName, tag);		
		if(null != tag)
		{
			// A field is stored only when a buffer exists, so a closing tag seen before any
			// collected text leaves its field as it was.
			if(tag.equals("Name"))
			{
				if(null != textBuffer )
				{
					sourceItem.name = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("ListInfo"))
			{
				
			}
			else if(tag.equals("Source"))
			{
				if(null != textBuffer )
				{
					sourceItem.source = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("SearchUrl"))
			{
				if(null != textBuffer )
				{
					sourceItem.searchUrl = textBuffer.toString().trim();					
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("Quality"))
			{
				if(null != textBuffer )
				{
					sourceItem.quality = textBuffer.toString().trim();					
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("UpdateTime"))
			{
				if(null != textBuffer )
				{
					sourceItem.updateTime = textBuffer.toString().trim();					
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("LastPlayIndex"))
			{
				if(null != textBuffer )
				{
					sourceItem.lastPlayIndex = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("TrackNumber"))
			{
				if(null != textBuffer )
				{
					sourceItem.trackNumber = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}			
		}
	}

	@Override
	public void startElement(String uri, String localName, String tag,
			Attributes attr) throws SAXException {
		super.startElement(uri, localName, tag, attr);
		elementName = tag;
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Logs the item's string form after the whole document has been read.
		LogsUpnpSearchUtil.info("label", "parse ok----------"+sourceItem);
	}
	
}
