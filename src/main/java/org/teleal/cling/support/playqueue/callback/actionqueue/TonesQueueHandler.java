/*
 * SAX handler that reads tag text into a TonesQueueItem kept in the inherited sourceItem field,
 * after handing every event to the base queue parser. The tag name from startElement decides
 * whether characters appends text to a shared buffer. endElement then trims that buffer into the
 * field named after the tag and starts an empty one. Nothing in the constructor creates the item,
 * so sourceItem must already hold a TonesQueueItem when a known tag with buffered text ends, or
 * the cast in endElement fails. The finished item is logged when the document ends.
 */
package org.teleal.cling.support.playqueue.callback.actionqueue;

import android.util.Log;

import org.teleal.cling.support.playqueue.callback.browsequeue.SimpleTotalQueueParseHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TonesQueueHandler extends SimpleTotalQueueParseHandler
{
	/**
	 * Qualified name of the newest start tag, kept unchanged through end tags until another start
	 * tag replaces it.
	 */
	String				currentElement;
	/**
	 * One buffer shared by all known tags: null until some known tag yields text, then swapped for
	 * an empty buffer each time a field is stored.
	 */
	StringBuffer		textBuffer;

	protected TonesQueueHandler()
	{
		// Only the base constructor runs, with a null argument; no item is stored here.
		super(null);
	}

	public void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2)
			throws SAXException
	{
		super.characters(paramArrayOfChar, paramInt1, paramInt2);
		// Every chunk is forwarded to the base handler before any buffering, and text before the
		// first start tag is skipped by the null check.
		if (this.currentElement != null)
		{
			// Chunks are appended because a parser can split one text node across several calls.
			String content = String.valueOf(paramArrayOfChar, paramInt1, paramInt2);
			// PresetName and PresetKey are buffered but not stored in endElement; their text is
			// dropped at their end tag.
			if (this.currentElement.equals("PresetName"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else if (this.currentElement.equals("Source"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else if (this.currentElement.equals("PresetKey"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else if (this.currentElement.equals("PressType"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else if (this.currentElement.equals("Volume"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else if (this.currentElement
					.equals("SearchUrl"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else if (this.currentElement
					.equals("Login_username"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else if (this.currentElement
					.equals("StationID"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else if (this.currentElement
					.equals("Group_name"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else if (this.currentElement
					.equals("SrcParent"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}
			else
			{
				// At most one of these separate checks can match the single tag name, so they
				// append no more than once per chunk, the same as the chain above.
				if (this.currentElement
						.equals("AutoGenerate"))
				{
					if (this.textBuffer == null)
						this.textBuffer = new StringBuffer();
					this.textBuffer.append(content);
				}

				if (this.currentElement
						.equals("StationLimit"))
				{
					if (this.textBuffer == null)
						this.textBuffer = new StringBuffer();
					this.textBuffer.append(content);
				}

				if (this.currentElement
						.equals("MarkSearch"))
				{
					if (this.textBuffer == null)
						this.textBuffer = new StringBuffer();
					this.textBuffer.append(content);
				}

				if (this.currentElement
						.equals("Quality"))
				{
					if (this.textBuffer == null)
						this.textBuffer = new StringBuffer();
					this.textBuffer.append(content);
				}

				if (this.currentElement
						.equals("UpdateTime"))
				{
					if (this.textBuffer == null)
						this.textBuffer = new StringBuffer();
					this.textBuffer.append(content);
				}

				if (this.currentElement
						.equals("LastPlayIndex"))
				{
					if (this.textBuffer == null)
						this.textBuffer = new StringBuffer();
					this.textBuffer.append(content);
				}
				if (this.currentElement
						.equals("RealIndex"))
				{
					if (this.textBuffer == null)
						this.textBuffer = new StringBuffer();
					this.textBuffer.append(content);
				}
				if (this.currentElement
						.equals("TrackNumber"))
				{
					if (this.textBuffer == null)
						this.textBuffer = new StringBuffer();
					this.textBuffer.append(content);
				}
				if (this.currentElement
						.equals("SwitchPageMode"))
				{
					if (this.textBuffer == null)
						this.textBuffer = new StringBuffer();
					this.textBuffer.append(content);
				}
			}
		}
	}

	public void startElement(String paramString1, String paramString2, String paramString3,
			Attributes paramAttributes) throws SAXException
	{
		super.startElement(paramString1, paramString2, paramString3, paramAttributes);
		// Names are compared as qualified names, so a prefixed form of a known tag is neither
		// buffered nor stored.
		this.currentElement = paramString3;
	}

	public void endDocument() throws SAXException
	{
		super.endDocument();
		// Reports the item at error log level under the tag label.
		Log.e("label", "parse ok----------" + this.sourceItem);
	}

	public void endElement(String paramString1, String paramString2, String paramString3)
			throws SAXException
	{
		super.endElement(paramString1, paramString2, paramString3);
		// The null guard only matters until the first store; from then on the buffer exists, so an
		// element with no text stores an empty string rather than leaving the field alone.
		if (paramString3 != null)
		{
			// Field names mirror the tags, for example Login_username to loginUsername, StationID
			// to stationId and Group_name to groupName.
			if (paramString3.equals("Source"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).source = this.textBuffer.toString().trim();
					// A fresh buffer after each store stops one tag's text from reaching another.
					// Example: after the Source end tag a line break is appended while
					// currentElement is still Source; when PressType holding 2 follows, the buffer
					// reads a line break then 2, and trim stores 2.
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("PressType"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).pressType = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("Volume"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).volume = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("SearchUrl"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).searchUrl = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("Login_username"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).loginUsername = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("StationID"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).stationId = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("Group_name"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).groupName = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("SrcParent"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).srcParent = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("AutoGenerate"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).autoGenerate = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("PresetName") || paramString3.equals("PresetKey"))
			{
				this.textBuffer = new StringBuffer();
			}
			// These tests run even after a match in the chain above; since the tag has a single
			// name, still only one field is updated per end tag.
			if (paramString3.equals("StationLimit"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).stationLimit = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			if (paramString3.equals("MarkSearch"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).markSearch = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			if (paramString3.equals("Quality"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).quality = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			if (paramString3.equals("UpdateTime"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).updateTime = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			if (paramString3.equals("LastPlayIndex"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).lastPlayIndex = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			if (paramString3.equals("RealIndex"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).realIndex = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			if (paramString3.equals("TrackNumber"))
			{
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).trackNumber = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			if (paramString3.equals("SwitchPageMode"))
				if (this.textBuffer != null)
				{
					((TonesQueueItem) this.sourceItem).switchPageMode = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
		}
	}
}
