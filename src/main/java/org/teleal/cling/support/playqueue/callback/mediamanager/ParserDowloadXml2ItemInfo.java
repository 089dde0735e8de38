/*
 * Turns XML reports from a download manager into Java values using SAX. Both public methods rename
 * numbered wrapper tags such as Task3 or Item12 to one plain name, feed the UTF-8 bytes to a new
 * parser and read the result from the handler. The four list handlers share one cycle: a wrapper
 * start tag creates a new item object and any other start tag resets the text buffer. Character
 * events append to that buffer, and an end tag copies the buffer into the field named by the tag,
 * or adds the finished item to the list. The disk handler instead folds Number and FreeSize into
 * one string, and every handler holds per-parse state, so one instance serves one parse.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.model.download.CurrDownloadTaskItemInfo;
import com.galsaza.model.download.FinishDownloadAlbumItemInfo;
import com.galsaza.model.download.FinishDownloadTaskItemInfo;
import com.galsaza.model.download.FinishDwonloadArtistItemInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserDowloadXml2ItemInfo {

	/**
	 * 访问xml文档
	 * @param xml 文档的内容
	 * @return 当前下载任务列表
	 *
	 * 本类用于将下载管理器xml转换为 Item List
	 * 格式如下：<!-- 当前下载列表 -->
	<Root>
	<Task1><URL>URL</URL><FileName>FileName</FileName><Force>0</Force><Status>1</Status><Code>404</Code><Length>0</Length><Context-Length>6895448</Context-Length></Task1>
	...
	<TaskN></TaskN>
	</Root>
	<CurrDownloadTaskItemInfo>
	<URL> URL </URL>
	<TaskID> TaskID</TaskID>
	<FileName> FileName</FileName>
	<Force> Force</Force>
	<Status>Status</Status>
	<Code>Code</Code>
	<Length>Length</Length>
	<Context-Length> Context-Length</Context-Length>
	</CurrDownloadTaskItemInfo>
	 */
	public static List<BaseDownloadTaskItemInfo> parseDownloadTasks(String xml)
			throws IOException, ParserConfigurationException, SAXException {
		// A new factory and parser are made on each call, so calls share no parser state.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();

		// The handler gathers items while parsing, so it must be a new instance for each document.
		DownDefaultHandlerTask defaultHandler = new DownDefaultHandlerTask();
		// The pattern takes one or two digits, so "<Task7>" and "<Task12>" both become "<Task>",
		// while a tag such as "<Task123>" is left as it is and is not taken as a task.
		String temp = xml.replaceAll("<Task\\d{1,2}>", "<Task>").replaceAll("</Task\\d{1,2}>", "</Task>");
		// Items are added as their Task end tags are read, so the list is complete once parse
		// returns.
		parser.parse(new ByteArrayInputStream(temp.getBytes("utf-8")), defaultHandler);
		// Items come back in document order, and the list is empty when the document has no Task
		// element.
		return defaultHandler.getItems();
	}

	/**
	 * 访问xml文档
	 * @param xml 文档的内容
	 * @return "Number:FreeSize" 形式的字符串
	 *
	 * 格式：
	<Item1><Number>1</Number><FreeSize>97066483712</FreeSize></Item1>
	<...>

	 */
	public static String parseMediaDiskInfo(String xml) throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();

		MediaDiskInfoDefaultHandlerTask defaultHandler = new MediaDiskInfoDefaultHandlerTask();
		// Renames numbered Item wrappers the same way, though the disk handler only looks at
		// Number and FreeSize.
		String temp = xml.replaceAll("<Item\\d{1,2}>", "<Item>").replaceAll("</Item\\d{1,2}>", "</Item>");
		parser.parse(
				new ByteArrayInputStream(temp.getBytes("utf-8")),
				defaultHandler);
		// For "<Item><Number>1</Number><FreeSize>97066483712</FreeSize></Item>" this gives
		// "1:97066483712". A later item's Number replaces the result, so with several items only
		// the last pair remains, and with none the result is "".
		return defaultHandler.getResult();
	}
	/**
	 * Builds one "Number:FreeSize" string from the Number and FreeSize end tags, in the order they
	 * are read.
	 */
	static class MediaDiskInfoDefaultHandlerTask extends DefaultHandler {
		private String result = "";
		public String getResult(){
			return result;
		}

		/**
		 * currentTag is set on every start tag and never cleared, so after the first element every
		 * character event is appended, including whitespace between tags; the value is correct
		 * only because the buffer is reset when Number or FreeSize starts.
		 */
		StringBuffer text = new StringBuffer();
		private String currentTag = null;		//当前的标签名字

		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException, SAXException {
			// 不加载外部实体
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

		}
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			currentTag = qName;
			if(qName != null){
			if(qName.equals("Number")){
				text = new StringBuffer();
			} else if(qName.equals("FreeSize")){
				text = new StringBuffer();
			}
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (currentTag != null){
				String value = new String(ch, start, length);
				text.append(value);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null){
			if(qName.equals("Number")){
				// A blank Number keeps the earlier result, so the next FreeSize is appended to it,
				// as in "1:a:b".
				if (text.toString().trim().length() != 0) {
					result = text.toString();
				}
			} else if(qName.equals("FreeSize")){
				if(text.toString().trim().length() != 0){
				// When no Number has been read, this gives ":97066483712", because result starts
				// as "".
				result = result + ":" + text.toString();
			}
		}
		}
	}
	}
	/**
	 * Builds one CurrDownloadTaskItemInfo for each Task element, and its field tags fill whichever
	 * item was created last. A field tag read before any Task start finds currentItem still null.
	 */
	static class DownDefaultHandlerTask extends DefaultHandler {
		private List<BaseDownloadTaskItemInfo> items = new ArrayList<BaseDownloadTaskItemInfo>();  //itemInfo列表

		//返回结果列表
		public List<BaseDownloadTaskItemInfo> getItems() {
			return items;
		}

		/**
		 * Reset at every start tag other than Task, so each field gets only its own text, plus any
		 * whitespace before the next tag.
		 */
		StringBuffer text = new StringBuffer();	//item里的内容
		private String currentTag = null;		//当前的标签名字

		BaseDownloadTaskItemInfo currentItem = null;    //当前的iteminfo对象

		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException, SAXException {
			// 不加载外部实体
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

		}
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			currentTag = qName;
			if (qName != null){
				// Root and any unknown tag take the else branch, which only clears the buffer, so
				// they add nothing.
				if(qName.equals("Task")){
					currentItem = new CurrDownloadTaskItemInfo();
				}else{
					text = new StringBuffer();
				}
			}

		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (currentTag != null){
				String value = new String(ch, start, length);
				text.append(value);
			}
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null){
				// The same object holds every field read since its start tag, so a Task's fields
				// must come before its end tag.
				if(qName.equals("Task")){ //item结束，着这添加
					items.add(currentItem);
				
				}else if(qName.equals("URL")){	//当前下载的的下载任务itemInfo
					((CurrDownloadTaskItemInfo)currentItem).url = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());	
				}else if(qName.equals("TaskID")){
					((CurrDownloadTaskItemInfo)currentItem).taskId = text.toString();
				}else if(qName.equals("FileName")){
					((CurrDownloadTaskItemInfo)currentItem).fileName = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Force")){
					// Integer fields are skipped when blank and keep their default. Non-blank text
					// is parsed after trimming, so a value above int range throws
					// NumberFormatException and aborts the whole parse.
					if (text.toString().trim().length() != 0)
					((CurrDownloadTaskItemInfo)currentItem).force = Integer.parseInt(text.toString().trim());
				}else if(qName.equals("Status")){
					if (text.toString().trim().length() != 0)
					((CurrDownloadTaskItemInfo)currentItem).status = Integer.parseInt(text.toString().trim());
				}else if(qName.equals("Code")){
					if (text.toString().trim().length() != 0)
					((CurrDownloadTaskItemInfo)currentItem).code = Integer.parseInt(text.toString().trim());
				}else if(qName.equals("Length")){
					if (text.toString().trim().length() != 0)
					((CurrDownloadTaskItemInfo)currentItem).length = Integer.parseInt(text.toString().trim());
				}else if(qName.equals("Context-Length")){
					// The sample size 6895448 fits in an int, but a length above 2147483647 would
					// stop the parse in the way described for Force.
					if (text.toString().trim().length() != 0)
					((CurrDownloadTaskItemInfo)currentItem).contextLength = Integer.parseInt(text.toString().trim());
				}else if(qName.equals("Album")){
					((CurrDownloadTaskItemInfo)currentItem).album = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Title")){
					((CurrDownloadTaskItemInfo)currentItem).title = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Artist")){
					((CurrDownloadTaskItemInfo)currentItem).artist = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Duration")){
					// Duration is optional like the other integer fields: when it is blank or
					// missing, the item keeps its default value.
					if (text.toString().trim().length() != 0)
					((CurrDownloadTaskItemInfo)currentItem).duration = Integer.parseInt(text.toString().trim());
				}
			}
	}
	}
	/**
	 * Collects finished downloads: each Item start creates a FinishDownloadTaskItemInfo, its child
	 * tags fill it, and the Item end adds it to items.
	 */
	static class FinishedDefaultHandlerTask extends DefaultHandler {
		private List<BaseDownloadTaskItemInfo> items = new ArrayList<BaseDownloadTaskItemInfo>();  //itemInfo列表

		StringBuffer text = new StringBuffer();	//item里的内容
		private String currentTag = null;		//当前的标签名字

		BaseDownloadTaskItemInfo currentItem = null;    //当前的iteminfo对象

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

		}
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			currentTag = qName;
			if (qName != null){
				if(qName.equals("Item")){
					currentItem = new FinishDownloadTaskItemInfo();
				}else{
					text = new StringBuffer();
				}
			}

		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (currentTag != null){
				String value = new String(ch, start, length);
				text.append(value);
			}
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null){
				if(qName.equals("Item")){ //item结束，着这添加
					items.add(currentItem);
				}else if(qName.equals("FileID")){
					// Unlike the current-task handler, this parses the text without trimming, so "
					// 7 " passes the blank check but throws NumberFormatException.
					if (text.toString().trim().length() != 0)
						((FinishDownloadTaskItemInfo)currentItem).fileId = Integer.parseInt(text.toString());
				}else if(qName.equals("Album")){
					((FinishDownloadTaskItemInfo)currentItem).album = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("AlbumURL")){
					((FinishDownloadTaskItemInfo)currentItem).albumUrl = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Title")){
					((FinishDownloadTaskItemInfo)currentItem).title = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Artist")){
					// Artist and Path keep their earlier value when blank, while Album, AlbumURL
					// and Title are set even to blank text.
					if (text.toString().trim().length() != 0)
						((FinishDownloadTaskItemInfo)currentItem).artist = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Path")){
					if (text.toString().trim().length() != 0)
						((FinishDownloadTaskItemInfo)currentItem).path = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}
			}
	}
	}
	/**
	 * Collects finished albums: Name goes to albumName, Pic to coverUrl and Num to trackCount, on
	 * a new FinishDownloadAlbumItemInfo for each Item.
	 */
	static class FinishedAlbumDefaultHandlerTask extends DefaultHandler {
		private List<BaseDownloadTaskItemInfo> items = new ArrayList<BaseDownloadTaskItemInfo>();  //itemInfo列表

		StringBuffer text = new StringBuffer();	//item里的内容
		private String currentTag = null;		//当前的标签名字

		BaseDownloadTaskItemInfo currentItem = null;    //当前的iteminfo对象

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

		}
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			currentTag = qName;
			if (qName != null){
				if(qName.equals("Item")){
					currentItem = new FinishDownloadAlbumItemInfo();
				}else{
					text = new StringBuffer();
				}
			}

		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (currentTag != null){
				String value = new String(ch, start, length);
				text.append(value);
			}
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null){
				if(qName.equals("Item")){ //item结束，着这添加
					items.add(currentItem);
				}else if(qName.equals("Name")){
					// A blank Name leaves albumName unchanged, while Pic is set even when blank.
					if (text.toString().trim().length() != 0)
						((FinishDownloadAlbumItemInfo)currentItem).albumName = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Pic")){
					((FinishDownloadAlbumItemInfo)currentItem).coverUrl = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Num")){
					// Num is parsed without trimming, so "12" gives 12 but "12 " throws
					// NumberFormatException.
					if (text.toString().trim().length() != 0)
						if (text.toString().trim().length() != 0)
							((FinishDownloadAlbumItemInfo)currentItem).trackCount = Integer.parseInt(text.toString());
				}
			}
		}
	}
	/**
	 * Collects finished artists: Name goes to artistName, Pic to coverUrl and Num to albumCount,
	 * on a new FinishDwonloadArtistItemInfo for each Item.
	 */
	static class FinishedArtistDefaultHandlerTask extends DefaultHandler {
		private List<BaseDownloadTaskItemInfo> items = new ArrayList<BaseDownloadTaskItemInfo>();  //itemInfo列表

		StringBuffer text = new StringBuffer();	//item里的内容
		private String currentTag = null;		//当前的标签名字

		BaseDownloadTaskItemInfo currentItem = null;    //当前的iteminfo对象

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

		}
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			currentTag = qName;
			if (qName != null){
				if(qName.equals("Item")){
					currentItem = new FinishDwonloadArtistItemInfo();
				}else{
					text = new StringBuffer();
				}
			}

		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (currentTag != null){
				String value = new String(ch, start, length);
				text.append(value);
			}
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if(qName != null){
				if(qName.equals("Item")){ //item结束，着这添加
					items.add(currentItem);
				}else if(qName.equals("Name")){
					// A blank Name leaves artistName unchanged, while Pic is set even when blank.
					if (text.toString().trim().length() != 0)
						((FinishDwonloadArtistItemInfo)currentItem).artistName = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Pic")){
					((FinishDwonloadArtistItemInfo)currentItem).coverUrl = DownloadTaskXmlCreator.XMLUtil.unescapeXml(text.toString());
				}else if(qName.equals("Num")){
					// The same untrimmed parse as the album handler, so whitespace around the
					// number throws NumberFormatException.
					if (text.toString().trim().length() != 0)
						if (text.toString().trim().length() != 0)
							((FinishDwonloadArtistItemInfo)currentItem).albumCount = Integer.parseInt(text.toString());
				}
			}
		}
	}
}
