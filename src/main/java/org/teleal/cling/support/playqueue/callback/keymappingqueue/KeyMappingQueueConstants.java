/*
 * Converts between lists of KeyItem and the KeyList XML of the key mapping queue. toXml and
 * toXmlWithActionFlag build the document by string concatenation and number each item's element
 * Key1, Key2 and so on. parseKeyList first folds those numbered tags into a plain Key tag, then
 * runs a SAX handler that collects one KeyItem per Key element. The handler keeps per-parse state,
 * so parseXml creates a new handler for each call.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KeyMappingQueueConstants {
	private KeyMappingQueueConstants() {
		super();
	}




	/**
	 * A null list gives a document with only ListName and MaxNumber. Numbering follows list
	 * position, so an item whose toXml is empty still takes its slot: items A, unnamed, B become
	 * Key1 holding A, an empty Key2 and Key3 holding B.
	 */
	public static String toXml(List<KeyItem> infos) {
		/*
		 Builds the KeyList document of the key mapping queue:
		 ListName, MaxNumber, then one <KeyN> element per item, numbered from 1.
		 */
		String para = "";
		para = para + "<?xml version=\"1.0\"?>";
		para = para + "<KeyList> ";
		para = para+ "<ListName>"+XmlUtilPlayQueue.escapeXml("KeyMappingQueue")+"</ListName>";
		// MaxNumber is written as 20 whatever the size of the list.
		para = para+"<MaxNumber>20</MaxNumber> ";
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				int j=i+1;
				String v=infos.get(i).toXml();
				para = para+"<Key"+j+">"+v+"</Key"+j+">";
			}
		}
		
		para = para + "</KeyList>";

		return para;
	}
	

	public static String toXmlWithActionFlag(List<KeyItem> infos) {
		/*
		 Same as toXml, with <ActionFlag>1</ActionFlag> after the ListName.
		 */
		String para = "";
		para = para + "<?xml version=\"1.0\"?>";
		para = para + "<KeyList> ";
		para = para+ "<ListName>"+XmlUtilPlayQueue.escapeXml("KeyMappingQueue")+"</ListName>";
		para = para+"<ActionFlag>1</ActionFlag>";
		para = para+"<MaxNumber>20</MaxNumber> ";
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				int j=i+1;
				String v=infos.get(i).toXml();
				para = para+"<Key"+j+">"+v+"</Key"+j+">";
			}
		}
		
		para = para + "</KeyList>";

		return para;
	}


	/**
	 * Expects non-null xml. The two replacements turn numbered tags such as <Key12> and </Key12>
	 * into <Key> and </Key>, the only name the handler treats as an entry. A tag with three or
	 * more digits keeps its name, and its fields are skipped because no current item is open. The
	 * method is synchronized on the class, so parses run one at a time.
	 */
	public static synchronized List<KeyItem> parseKeyList(String xml ) throws IOException,
			ParserConfigurationException, SAXException {
					xml=xml.replaceAll("<Key\\d{1,2}>", "<Key>");
					xml=xml.replaceAll("</Key\\d{1,2}>", "</Key>");
				LogsUpnpSearchUtil.log("tuneBrowseProxy", "parsePageFromxml ==> parser===>" + xml);
				List<KeyItem> items = parseXml(xml);

		return items;
	}

	private static List<KeyItem> parseXml(String xml) throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory saxFac = SAXParserFactory.newInstance();
		// External general and parameter entities are turned off before the parser is built, so
		// entity content is not fetched from outside the given text.
		saxFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = saxFac.newSAXParser();
		DefaultHandlerKeyItem handlerBase = new DefaultHandlerKeyItem();
		saxParser.parse(new ByteArrayInputStream(xml.getBytes()), handlerBase);
		return handlerBase.getItems();
	}

	/**
	 * currentElement names the latest opened tag, so characters knows which buffer to fill;
	 * currentItem is the entry being built between a Key start and end tag, and is null outside
	 * one.
	 */
	static class DefaultHandlerKeyItem extends DefaultHandler {
		List<KeyItem> items = new ArrayList<KeyItem>();
		KeyItem currentItem;
		StringBuffer nameText = new StringBuffer();
		StringBuffer urlText = new StringBuffer();
		StringBuffer picUrlText = new StringBuffer();
		StringBuffer metadataText= new StringBuffer();
		StringBuffer sourceText= new StringBuffer();
		String currentElement = null;

		public DefaultHandlerKeyItem() {
			super();
		}

		public List<KeyItem> getItems() {
			return items;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// The parser may split one text node over several calls, so text is appended, and each
			// buffer is replaced at its own start tag. currentElement is not cleared at end tags,
			// so whitespace after </Name> still goes into nameText, but by then nameText has been
			// read and is replaced at the next <Name>.
			if (currentElement != null) {
				String val = new String(ch, start, length);
				if (currentElement
						.equals("Key")) {
					// text directly inside <Key> is not kept
				} else if (currentElement
						.equals("Name")) {
					nameText.append(val);
				}  else if (currentElement
						.equals("Url")) {
					urlText.append(val);
				}else if (currentElement
						.equals("Metadata")) {
					metadataText.append(val);
				}else if (currentElement
						.equals("PicUrl")) {
					picUrlText.append(val);
				}else if (currentElement
						.equals("Source")) {
					sourceText.append(val);
				}

			}
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			// Field end tags change nothing unless a Key is open. At </Key> hasUrl is derived from
			// a non-empty url, the item is appended and currentItem is cleared.
			if (name != null && currentItem != null) {
				if (name.equals("Key")) {
					if(currentItem.url!=null&&currentItem.url.length()>0){
						currentItem.hasUrl=true;
					}
					items.add(currentItem);
					currentItem = null;
					LogsUpnpSearchUtil.log("tuneBrowseProxy", "parsePageFromxml: end" + name + "==>"
							+ items.size());
				} else if (name.equals("Name")) {
					// Name and Url get a further unescapeXml pass over text the parser has already
					// decoded; Metadata, PicUrl and Source keep the parser's text as it is.
					currentItem.name = XmlUtilPlayQueue .unescapeXml(
							nameText.toString());
					LogsUpnpSearchUtil.log("tuneBrowseProxy", "parsePageFromxml: end" + name + "==>"
							+ currentItem.name);
				} else if (name.equals("Url")) {
					currentItem.url = XmlUtilPlayQueue .unescapeXml(
							urlText.toString());
					LogsUpnpSearchUtil.log("tuneBrowseProxy", "parsePageFromxml: end" + name + "==>"
							+ currentItem.url);
				} else if (name.equals("Metadata")) {
					currentItem.metadata = metadataText.toString();
					LogsUpnpSearchUtil.log("tuneBrowseProxy", "parsePageFromxml: end" + name + "==>"
							+ currentItem.metadata);
				} else if (name.equals("PicUrl")) {
					currentItem.picUrl = picUrlText.toString();
				} else if (name.equals("Source")) {
					currentItem.source = sourceText.toString();
				} 
				
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			LogsUpnpSearchUtil.log("tuneBrowseProxy", "parsePageFromxml:start" + name);
			this.currentElement = name;

			if (name != null) {
				if (name.equals("Key")) {
					currentItem = new KeyItem();
				} else if (name.equals("Name")) {
					nameText = new StringBuffer();
				} else if (name.equals("Url")) {
					urlText = new StringBuffer();
				} else if (name.equals("Metadata")) {
					metadataText = new StringBuffer();
				} else if (name.equals("PicUrl")) {
					picUrlText = new StringBuffer();
				} else if (name.equals("Source")) {
					sourceText = new StringBuffer();
				} 
			}
		}
	}

}
