/*
 * Turns device alarm-queue XML into AlarmInfo objects. parseAlarmQueue cuts the queue text at its
 * numbered Item tags and passes each piece to parseAlarmInfo. parseAlarmInfo runs a SAX parse with
 * AlarmContextHandlerImpl, which fills one AlarmInfo field per closing tag. Errors are swallowed
 * at both levels: one item yields null, and the queue yields whatever it had collected.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class AlarmQueueContextUtils {
	
	/**
	 * Returns null if parser setup or parsing throws, including a volume that is not a number.
	 */
	public static AlarmInfo parseAlarmInfo(String alarmQueue){
		final AlarmInfo info = null;
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entity resolution is switched off where the parser supports it; parsers
			// that reject the feature names are used as they are.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (final Exception ignored) {
				// parser does not support these features
			}
			final SAXParser sp = factory.newSAXParser();
			AlarmContextHandlerImpl handler = new AlarmContextHandlerImpl();
			sp.parse(new InputSource(new StringReader(alarmQueue)), handler);
			return handler.getInfo();
		} catch (final Exception e) {
		}
		return info;
	}
	
	/**
	 * Never returns null: any exception ends the loop and returns the alarms gathered so far.
	 */
	public static List<AlarmInfo> parseAlarmQueue(String alarmQueue) {
		final List<AlarmInfo> list = new ArrayList<AlarmInfo>();
		try {
			// Every <ItemN> and </ItemN> tag becomes one marker, so the item bodies land at odd
			// positions between the wrapper text and the empty gaps.
			String[] itemArray = alarmQueue.replaceAll("<(/?)Item\\d+>", "<SPLITE_ITEM>").split("<SPLITE_ITEM>");
			// The first and last pieces are the text before the first item tag and after the last
			// one, so they are not parsed.
			itemArray[0] = null;
			itemArray[itemArray.length-1] = null;
			for(String item : itemArray){
				// Pieces of ten characters or fewer, such as the gap between </Item1> and <Item2>,
				// are skipped.
				if(item != null && item.length()>10){
					AlarmInfo info = AlarmQueueContextUtils.parseAlarmInfo(item);
					// Entries with this exact name are left out of the result.
					if (info != null && !info.getName().equals("定时关闭_queue_clock")) {
						list.add(info);
					}
				}
			}
		} catch (final Exception e) {

		}

		return list;
	}
	
	/**
	 * SAX handler that fills one new AlarmInfo, starting from that class's defaults, and keeps any
	 * field whose tag is absent at its default.
	 */
	private final static class AlarmContextHandlerImpl extends DefaultHandler{  
		private String text;
		private StringBuffer buffer;
		private AlarmInfo info;  
	  
	    public AlarmContextHandlerImpl() {
	    	info = new AlarmInfo();
		}
	    
		public AlarmInfo getInfo() {
			return info;
		}
		
	    public void startDocument() {   
	    	buffer = new StringBuffer();
	    }   
	  
	    public void endDocument() {   
	    } 

		/**
		 * The buffer holds all text since the previous closing tag, including whitespace before a
		 * child's opening tag, so each value is trimmed. For example, "\n  " followed by "x" reads
		 * as "x".
		 */
		public void endElement(String uri, String localName, String qName) {
			text = buffer.toString();
			if (qName.equals("Time")) {
				info.setTime(buffer.toString().trim());
			} else if (qName.equals("Trigger")) {
				// Any value other than "Once" is read as EveryDay; toXml turns it back into
				// EveryWeek when the days string contains a "0".
				if(buffer.toString().trim().equals("Once")){
					info.setTrigger(AlarmInfo.AlarmTrigger.Once);
				}else{
					info.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
				}
			}else if (qName.equals("Enable")) {
				// Only "1" enables the alarm; any other text disables it.
				if(buffer.toString().trim().toString().equals("1")){
					info.setEnable(AlarmInfo.AlarmEnable.Enable);
				}else{
					info.setEnable(AlarmInfo.AlarmEnable.Disable);
				}
			}else if (qName.equals("DaysSpecial")) {
				String days = buffer.toString().trim();
				info.setDays(days);
			}else if (qName.equals("Context")) {
				String context = buffer.toString().trim();
				info.setContext(context);
			}else if (qName.equals("Volume")) {
				String volume = buffer.toString().trim();
				// Parses the value as a double and truncates it, so "37.9" gives 37. Text that is
				// not a number throws, and parseAlarmInfo then returns null.
				info.setVolume((int) Double.parseDouble(volume));
			}else if (qName.equals("Method")) {
				String method = buffer.toString().trim();
				// Any other value, including PlayKeyMap, leaves the method at its default Stop.
				if(method.equals("PlayUrl")){
					info.setMethod(AlarmInfo.AlarmMethod.PlayUrl);
				}else if(method.equals("RunScript")){
					info.setMethod(AlarmInfo.AlarmMethod.RunScript);
				}else if(method.equals("PlayQueue")){
					info.setMethod(AlarmInfo.AlarmMethod.PlayQueue);
				}else if(method.equals("Stop")){
					info.setMethod(AlarmInfo.AlarmMethod.Stop);
				}
			}else if (qName.equals("Name")) {
				String name = buffer.toString().trim();
				info.setName(name);
			}
			// Clearing after every closing tag, including AlarmInfo itself, keeps one element's
			// text out of the next.
			buffer.delete(0, buffer.length());
		}
	    
	    /**
	     * SAX may deliver one element's text in several chunks, so each chunk is appended.
	     */
	    public void characters(char[] ch, int start, int length) {   
	        buffer.append(ch, start, length);   
	    }
	} 

}
