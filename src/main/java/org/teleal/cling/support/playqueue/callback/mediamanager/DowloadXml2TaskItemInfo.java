/*
 * Holds a SAX handler that reads download task XML into DownloadTaskItemInfo objects, one per Task
 * element. startElement opens a new task or resets the text buffer, characters gathers text, and
 * endElement stores that text in the matching field of the current task, adding the task to the
 * list at its closing Task tag.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import com.galsaza.model.download.DownloadTaskItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public  class DowloadXml2TaskItemInfo  {
	 /**
	  * Keeps the state of one parse: the collected items, the task being filled and the text of
	  * the latest field; reusing a handler would add to the same list.
	  */
	 static class DefaultHandlerTask extends DefaultHandler{
		public DefaultHandlerTask(){
			super();
		}
		
		private List<DownloadTaskItemInfo> items=new ArrayList<DownloadTaskItemInfo>();
		
		StringBuffer textBuffer=new StringBuffer();
		
		private String currentElement=null;
		
		DownloadTaskItemInfo currentTask=null;
		 
			@Override
			public void startDocument() throws SAXException {
				
				super.startDocument();
			}
			
			@Override
			public void endDocument() throws SAXException {
				
				super.endDocument();
			}
	 
			@Override
			public void startElement(String uri, String localName, String name,
					Attributes attributes) throws SAXException {
				
				super.startElement(uri, localName, name, attributes);
				this.currentElement=name;
				
				if(name!=null){
					if(name.equals("Task")){
						currentTask=new DownloadTaskItemInfo();
					}else{
						// Every tag other than Task starts an empty buffer, so each field reads
						// only its own text.
						textBuffer=new StringBuffer();
					}
				}
				
				
			}
	 
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				
				super.characters(ch, start, length);
				// currentElement stays set after end tags, so text between tags is appended too,
				// but the buffer is replaced at the next start tag before it is read again.
				if(currentElement!=null){
					String val = new String(ch, start, length);
					textBuffer.append(val);
				}
				
			}
	 
			@Override
			public void endElement(String uri, String localName, String name)
					throws SAXException {
				
				super.endElement(uri, localName, name);
				if(name!=null){
					// Field tags assume a Task is open, since each writes straight into
					// currentTask; currentTask is not cleared here and is replaced at the next
					// Task start.
					if(name.equals("Task")){
						items.add(currentTask);
					}else if(name.equals("URL")){
						// URL, FileName, Album, Title and Artist pass through unescapeXml; TaskID
						// is kept as read.
						currentTask.url=DownloadTaskXmlCreator.XMLUtil.unescapeXml(textBuffer.toString());
					}else if(name.equals("TaskID")){
						currentTask.taskId=textBuffer.toString();
					}else if(name.equals("FileName")){
						currentTask.fileName=DownloadTaskXmlCreator.XMLUtil.unescapeXml(textBuffer.toString());
					}else if(name.equals("Force")){
						// Blank text leaves the field as it was; other text goes to
						// Integer.parseInt untrimmed, so "5" gives 5 while " 5" throws
						// NumberFormatException.
						if(textBuffer.toString().trim().length()==0){
						}else{
							currentTask.force=Integer.parseInt(textBuffer.toString());
						}
						
					}else if(name.equals("Status")){
						if(textBuffer.toString().trim().length()==0){
						}else{
							currentTask.status=Integer.parseInt(textBuffer.toString());
						}
					}else if(name.equals("Code")){
						if(textBuffer.toString().trim().length()==0){
						}else{
							currentTask.code=Integer.parseInt(textBuffer.toString());
						}
					}else if(name.equals("Length")){
						if(textBuffer.toString().trim().length()==0){
						}else{
							currentTask.length=Integer.parseInt(textBuffer.toString());
						}
					}else if(name.equals("Context-Length")){
						if(textBuffer.toString().trim().length()==0){
						}else{
							currentTask.contextLength=Integer.parseInt(textBuffer.toString());
						}
					}else if(name.equals("Album")){
						currentTask.album=DownloadTaskXmlCreator.XMLUtil.unescapeXml(textBuffer.toString());
					}else if(name.equals("Title")){
						currentTask.title=DownloadTaskXmlCreator.XMLUtil.unescapeXml(textBuffer.toString());
					}else if(name.equals("Artist")){
						currentTask.artist=DownloadTaskXmlCreator.XMLUtil.unescapeXml(textBuffer.toString());
					}else if(name.equals("Duration")){
						if(textBuffer.toString().trim().length()==0){
						}else{
							currentTask.duration=Integer.parseInt(textBuffer.toString());
						}
					}
					
				}
			
			}
		
		
	}

	
}
