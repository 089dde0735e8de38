/*
 * Holds one key mapping entry and writes it as the inner XML of a numbered key element; the parser
 * in KeyMappingQueueConstants fills these same public fields.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class KeyItem {
	public String name;
	public String url;
	public String picUrl;
	public String metadata;
	public String source;
	public boolean hasUrl;

	public KeyItem(){
		name="";
		url="";
		picUrl="";
		metadata="";
		source="";
		hasUrl=false;
	}
	
	/**
	 * True only for non-null text with a non-blank character, so a name of "  " trims to length 0
	 * and counts as no name.
	 */
	public boolean hasName() {
		return (name != null) && !(name.trim().length() == 0);
	}

	public String toXml() {
		String range="";
		// An item without a name writes nothing at all.
		if(!hasName()) return range;

			String nameTmp = name == null ? "" : name;

			// Unescaping before escaping keeps already escaped text from being escaped twice, for
			// example "&amp;" stays "&amp;".
			range = range+"<Name>" + XmlUtilPlayQueue.escapeXml(XmlUtilPlayQueue.unescapeXml(nameTmp))
					+ "</Name>";


			String picTmp = picUrl == null ? "" : picUrl;

			range = range+"<PicUrl>" + XmlUtilPlayQueue.escapeXml(XmlUtilPlayQueue.unescapeXml(picTmp))
					+ "</PicUrl>";
			
			String sourceTmp = source == null ? "" : source;

			range = range+"<Source>" + XmlUtilPlayQueue.escapeXml(XmlUtilPlayQueue.unescapeXml(sourceTmp))
					+ "</Source>";
			
			
			// Url and Metadata are written only when hasUrl is set. The parser sets it when the
			// Url text is non-empty, so an item read without a URL is written back without these
			// two elements.
			if(hasUrl){
				String urlTmp = url == null ? "" : url;

				range = range+"<Url>" + XmlUtilPlayQueue.escapeXml(XmlUtilPlayQueue.unescapeXml(urlTmp))
						+ "</Url>";
				
				String metaTmp = metadata == null ? "" : metadata;

				range = range+"<Metadata>" + XmlUtilPlayQueue.escapeXml(XmlUtilPlayQueue.unescapeXml(metaTmp))
						+ "</Metadata>";
				
			}

		

		return range;
	}

}
