/*
 * Base SAX handler that parses the string given to its constructor as XML and returns the
 * inherited sourceItem. The Pandora and TTPod handlers extend it, override the SAX callbacks, and
 * set sourceItem to their own item type.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class SimpleTotalQueueParseHandler extends AbsTotalQueueParseHandler 
{
	
	public SimpleTotalQueueParseHandler(String queueName)
	{
		super(queueName);
	}
	
	/**
	 * 解析队列XML，返回解析结果
	 */
	public SourceItemBase parseItem()
	{
		try
		{
			// The queueName string is the XML text itself; it is encoded as UTF-8 bytes so the
			// parser reads it from a byte stream.
			InputStream inputStream = new ByteArrayInputStream(queueName.getBytes("utf-8"));			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities and external DTD loading are switched off wherever the parser
			// supports these features.
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, this);
			inputStream.close();
		}
		catch (Exception e )
		{			
			// Any parse or I/O failure is only logged, and the item is returned with whatever
			// fields were set before the failure.
			e.printStackTrace();
			LogsUpnpSearchUtil.error("Pandora", "--------------SimpleTotalQueueParseHandler--"+e);
		}
		return sourceItem;
	}
	
	/**
	 * A parser that rejects a feature throws, the exception is swallowed, and parsing continues
	 * with the factory's default for that feature.
	 */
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
	
}
