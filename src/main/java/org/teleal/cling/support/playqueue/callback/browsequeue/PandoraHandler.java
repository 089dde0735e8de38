/*
 * Fills a SourceItemPandora from queue XML as a SAX parser walks it. startElement records the open
 * tag, characters appends text for a fixed set of tags into one shared buffer, and endElement
 * trims that buffer into the matching field and starts a fresh buffer. The inherited parseItem
 * runs the parse and returns sourceItem, so the constructor must set sourceItem first. Name and
 * ListName both write sourceItem.name, six tags fill Pandora-only fields, and ListInfo text is
 * dropped.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PandoraHandler extends SimpleTotalQueueParseHandler
{
	/**
	 * Tag of the most recently opened element. It is not cleared when an element closes, so text
	 * after a closing tag is still routed by that tag until the next element opens.
	 */
	String elementName=null;
	/**
	 * One buffer shared by all collected tags, created lazily and replaced by an empty one after
	 * each stored value. Example: for '<Name> A </Name>\n<Source>x</Source>', name becomes 'A'.
	 * The newline after </Name> lands in the fresh buffer, and trim turns '\nx' into source 'x'.
	 */
	StringBuffer textBuffer = null; 
	public PandoraHandler(String queueName)
	{
		super(queueName);
		// Set here so parseItem returns a Pandora item and the Pandora-only fields below can be
		// filled.
		sourceItem = new SourceItemPandora();		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{		
		super.characters(ch, start, length);
		// Nothing is collected before the first start tag. Text inside ListInfo or any tag not
		// tested below is ignored. Text is appended because SAX may split one text node over
		// several calls.
		if(null != elementName)
		{
			String str = new String(ch,start,length);;
			if(elementName.equals("Name"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("ListName"))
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
			else if(elementName.equals("Http_proxy"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("Login_username"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("Login_password"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("StationID"))
			{
				if(null == textBuffer )
					textBuffer = new StringBuffer();
				textBuffer.append(str);
			}
			else if(elementName.equals("MarkSearch"))
			{
				if(null == textBuffer)
					textBuffer = new StringBuffer();
				textBuffer.append(str);				
			}
			else if(elementName.equals("PicUrl"))
			{
				if(null == textBuffer)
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
			// Name and ListName both store into sourceItem.name, so whichever closes later wins. A
			// closing tag seen before any buffer exists leaves the field unchanged.
			if(tag.equals("Name"))
			{
				if(null != textBuffer )
				{
					sourceItem.name = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("ListName"))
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
			else if(tag.equals("Http_proxy"))
			{
				if( null != textBuffer )
				{
					// The cast is guarded, so a sourceItem of another type skips this field while
					// the buffer is still reset.
					if(sourceItem instanceof SourceItemPandora)
						((SourceItemPandora)sourceItem).httpProxy = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("Login_username"))
			{
				if(null != textBuffer )
				{
					if(sourceItem instanceof SourceItemPandora)
						((SourceItemPandora)sourceItem).loginUsername = textBuffer.toString().trim();;
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("Login_password"))
			{
				if(null != textBuffer )
				{
					if(sourceItem instanceof SourceItemPandora)
						((SourceItemPandora)sourceItem).loginPassword = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("StationID"))
			{
				if(null != textBuffer )
				{
					if(sourceItem instanceof SourceItemPandora)
						((SourceItemPandora)sourceItem).stationId = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("MarkSearch"))
			{
				if( null != textBuffer)
				{
					if(sourceItem instanceof SourceItemPandora)
						((SourceItemPandora)sourceItem).markSearch = textBuffer.toString().trim();
					
					// Logs the untrimmed text, so whitespace carried over from the previous
					// element shows up in the log even though the stored markSearch is trimmed.
					LogsUpnpSearchUtil.error("Pandora", "-------MarkSearch=="+textBuffer.toString());
					textBuffer = new StringBuffer();
				}
			}
			else if(tag.equals("PicUrl"))
			{
				if( null != textBuffer)
				{
					if(sourceItem instanceof SourceItemPandora)
						((SourceItemPandora)sourceItem).picUrl = textBuffer.toString().trim();
					
					textBuffer = new StringBuffer();
				}
			}			
		}
	}

	@Override
	public void startElement(String uri, String localName, String tag,
			Attributes attr) throws SAXException
	{
		super.startElement(uri, localName, tag, attr);
		// Only the tag is recorded; the buffer is not reset here. Leftover text from between
		// elements therefore becomes a prefix of this element's value, and trim removes it only
		// when it is whitespace.
		elementName = tag;
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Logs the filled item through its string form once the parser reports the end of the
		// document.
		LogsUpnpSearchUtil.info("label", "parse ok----------"+sourceItem);
	}
}
