/*
 * SAX handler that fills one PresetItemSpotify from preset XML, and it still passes every event to
 * the base queue parser first. startElement records the tag name. characters collects text into a
 * shared buffer only while that tag is one of five known names. endElement copies the trimmed text
 * into the matching field and starts a fresh buffer. The item lives in the inherited sourceItem
 * field, is set in the constructor, and is logged when the document ends.
 */
package org.teleal.cling.support.playqueue.callback;

import android.util.Log;

import org.teleal.cling.support.playqueue.callback.browsequeue.SimpleTotalQueueParseHandler;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SpotifyHandler extends SimpleTotalQueueParseHandler
{
	/**
	 * Qualified name of the most recent start tag; it is not cleared at end tags, so it still
	 * names the last opened tag between elements.
	 */
	String							currentElement	= null;
	/**
	 * Text gathered for the current known element; created lazily on the first matching text and
	 * replaced after each stored field.
	 */
	StringBuffer					textBuffer		= null;

	public SpotifyHandler(String paramString)
	{
		super(paramString);
		// endElement casts sourceItem to PresetItemSpotify, so this assignment must stay in place
		// for those stores to work.
		this.sourceItem = new PresetItemSpotify();
	}

	@Override
	public void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2)
			throws SAXException
	{
		// The base handler sees every chunk before this class buffers it.
		super.characters(paramArrayOfChar, paramInt1, paramInt2);
		if (this.currentElement != null)
		{
			// SAX may split one element's text over several calls, which is why chunks are
			// appended to the buffer rather than assigned.
			String content = String.valueOf(paramArrayOfChar, paramInt1, paramInt2);
			if (this.currentElement.equals("PresetName"))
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
			else if (this.currentElement.equals("Press_type"))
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
			else if (this.currentElement.equals("Name"))
			{
				if (this.textBuffer == null)
					this.textBuffer = new StringBuffer();
				this.textBuffer.append(content);
			}

		}
	}

	@Override
	public void startElement(String paramString1, String paramString2, String paramString3,
			Attributes paramAttributes) throws SAXException
	{
		super.startElement(paramString1, paramString2, paramString3, paramAttributes);
		// paramString3 is the qualified name, so a tag written with a prefix matches none of the
		// plain names checked elsewhere.
		this.currentElement = paramString3;
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		// Logs the filled item at error level under the tag label.
		Log.e("label", "parse ok----------" + this.sourceItem);
	}

	@Override
	public void endElement(String paramString1, String paramString2, String paramString3)
			throws SAXException
	{
		super.endElement(paramString1, paramString2, paramString3);
		// Tags map to fields as PresetName to presetId, PresetKey to presetType, Press_type to
		// presetIndex, Volume to presetStatus and Name to name; before any text has been buffered,
		// a matching end tag leaves its field unchanged.
		if (paramString3 != null)
		{
			if (paramString3.equals("PresetName"))
			{
				if (this.textBuffer != null)
				{
					((PresetItemSpotify) this.sourceItem).presetId = this.textBuffer.toString()
							.trim();
					// A fresh buffer keeps one field's text out of the next. Example: after the
					// Volume end tag a newline can still be appended while currentElement stays
					// Volume; if Name holding x follows, the buffer reads a newline then x, and
					// trim stores just x.
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("PresetKey"))
			{
				if (this.textBuffer != null)
				{
					((PresetItemSpotify) this.sourceItem).presetType = this.textBuffer.toString()
							.trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("Press_type"))
			{
				if (this.textBuffer != null)
				{
					((PresetItemSpotify) this.sourceItem).presetIndex = this.textBuffer.toString()
							.trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("Volume"))
			{
				if (this.textBuffer != null)
				{
					((PresetItemSpotify) this.sourceItem).presetStatus = this.textBuffer.toString()
							.trim();
					this.textBuffer = new StringBuffer();
				}
			}
			else if (paramString3.equals("Name"))
				if (this.textBuffer != null)
				{
					((PresetItemSpotify) this.sourceItem).name = this.textBuffer.toString().trim();
					this.textBuffer = new StringBuffer();
				}
		}
	}
}
