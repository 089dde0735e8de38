/*
 * Parses one track fragment ending in </ListRoot> into an AlbumInfo. SAX callbacks collect URL,
 * Metadata and Source text into separate buffers. When ListRoot closes, the escaped Metadata is
 * unescaped and parsed into album fields, then URL and Source are laid over them. parse2 returns
 * the AlbumInfo created in the constructor, filled as far as parsing got.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlbumHandler extends DefaultHandler
{
	String xmlText = null;
	AlbumInfo albumInfo = null;

	StringBuffer urlBuffer = null;
	StringBuffer sourceBuffer = null;
	StringBuffer metadataBuffer = null;	
	/**
	 * Cleared at every end tag, so only text that directly follows a start tag, before any child
	 * closes, is collected.
	 */
	String elementName = null;
	StringBuffer pendingBuffer = null;
	
	
	public AlbumHandler(String xml)
	{
		xmlText = xml;
		albumInfo = new AlbumInfo();
	}
	
	public AlbumInfo parse2(){
		try
		{
			InputStream inputStream = new ByteArrayInputStream(xmlText.getBytes("utf-8"));			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, this);
			inputStream.close();
		}
		catch (Exception e )
		{			
			// Failures are printed only, and the caller still receives the partly filled albumInfo
			// rather than null.
			e.printStackTrace();
		}
		return albumInfo;
	}
	
	private static void setFeatureIfSupported(SAXParserFactory factory, String feature, boolean value)
	{
		try
		{
			factory.setFeature(feature, value);
		}
		catch (Exception e)
		{
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{		
		super.characters(ch, start, length);
		if(null != elementName)
		{			
			String str = new String(ch,start,length);
			if(elementName.equals("URL"))
			{
				if(null == urlBuffer )
					urlBuffer = new StringBuffer();
				urlBuffer.append(str);
			}
			else if(elementName.equals("Metadata"))
			{
				if( null == metadataBuffer)
					metadataBuffer = new StringBuffer();
				metadataBuffer.append(str);				
			}
			else if(elementName.equals("Source"))
			{
				if(null == sourceBuffer )
					sourceBuffer = new StringBuffer();
				sourceBuffer.append(str);
			}
		}		
	}
	
	@Override
	public void endElement(String uri, String localName, String tag)
			throws SAXException 
	{
		super.endElement(uri, localName, tag);		
		elementName = null;
		if(null != tag)
		{
			if(	tag.equals("ListRoot"))
			{
				try
				{	
					// A missing Metadata element leaves metadataBuffer null; the exception is
					// caught here, so the album keeps only URL and Source.
					AlbumInfo ainfo = XmlAlbumInfo.parseAlbumInfo(XmlUtilPlayQueue.unescapeXml(metadataBuffer.toString()));
					albumInfo.copyFrom(ainfo);
				}
				catch (Exception e )
				{
					e.printStackTrace();
				}
				
				// Set after copyFrom, so the URL element overrides any play URI from the metadata.
				// If no URL text was seen, the buffer is null and the exception ends the parse,
				// printed by parse2.
				albumInfo.playUri = urlBuffer.toString();
				
				if(null != sourceBuffer)
					albumInfo.sourceType = sourceBuffer.toString();
				
				// Buffers are dropped so a later ListRoot starts empty, though it writes into the
				// same albumInfo.
				metadataBuffer = null;
				sourceBuffer = null;
				urlBuffer = null;				
			}
		}		
	}

	@Override
	public void startElement(String uri, String localName, String tag,
			Attributes attr) throws SAXException 
	{		
		super.startElement(uri, localName, tag, attr);
		elementName = tag;
	}
}
