/*
 * SAX handler that fills a SpotifyQueueItem in the inherited sourceItem field from five tags:
 * PresetName, PresetKey, Source, PressType and Volume. Every event reaches the base parser first.
 * startElement remembers the tag name, and characters appends that tag's text to a shared buffer.
 * endElement stores the trimmed text and starts a new buffer. No item is created in the
 * constructor, so sourceItem must hold a SpotifyQueueItem before a known tag with text ends.
 */
package org.teleal.cling.support.playqueue.callback.actionqueue;

import android.util.Log;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.SimpleTotalQueueParseHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SpotifyQueueHandler extends SimpleTotalQueueParseHandler
{
	/**
	 * Latest start tag's qualified name; it is not reset at end tags, so text after an end tag
	 * still counts toward that tag.
	 */
	String				currentElement;
	/**
	 * Accumulates text for the open known tag; null until first use, then replaced by an empty
	 * buffer after each store.
	 */
	StringBuffer		textBuffer;

	protected SpotifyQueueHandler()
	{
		super(null);
	}

	public void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2)
			throws SAXException
	{
		super.characters(paramArrayOfChar, paramInt1, paramInt2);
		if (this.currentElement != null)
		{
			String content = String.valueOf(paramArrayOfChar, paramInt1, paramInt2);
			if (this.currentElement.equals("PresetName"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				// PresetName text goes through XMLUtil.unescapeXml chunk by chunk here and again
				// as a whole in endElement; the other four tags are kept as the parser delivers
				// them.
				this.textBuffer.append(PlayQueueXmlCreator.XMLUtil.unescapeXml(content));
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

		}

	}

	public void startElement(String paramString1, String paramString2, String paramString3,
			Attributes paramAttributes) throws SAXException
	{
		super.startElement(paramString1, paramString2, paramString3, paramAttributes);
		this.currentElement = paramString3;
	}

	public void endDocument() throws SAXException
	{
		super.endDocument();
		// Logs the filled item at error level under the tag label.
		Log.e("label", "parse ok----------" + this.sourceItem);
	}

	public void endElement(String paramString1, String paramString2, String paramString3)
			throws SAXException
	{
		super.endElement(paramString1, paramString2, paramString3);
		if (paramString3 != null)
		{
			// Tags map to same-named fields. Before any text has been buffered, a matching end tag
			// changes nothing; afterwards an empty element stores an empty string, replacing
			// defaults such as volume 0 in SpotifyQueueItem.
			if (paramString3.equals("PresetName"))
			{
				if (this.textBuffer != null)
				{
					((SpotifyQueueItem) this.sourceItem).presetName = PlayQueueXmlCreator.XMLUtil
							.unescapeXml(this.textBuffer.toString().trim());
					// Trim runs before the second unescape, so whitespace left over from after the
					// previous end tag is dropped first; a buffer holding a newline then Mix is
					// stored as Mix.
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("PresetKey"))
			{
				if (this.textBuffer != null)
				{
					((SpotifyQueueItem) this.sourceItem).presetKey = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("Source"))
			{
				if (this.textBuffer != null)
				{
					((SpotifyQueueItem) this.sourceItem).source = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("PressType"))
			{
				if (this.textBuffer != null)
				{
					((SpotifyQueueItem) this.sourceItem).pressType = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("Volume"))
				if (this.textBuffer != null)
				{
					((SpotifyQueueItem) this.sourceItem).volume = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
		}
	}
}
