/*
 * Turns a current-queue XML string into a SourceCurrentQueueItem. Regexes read the list name and
 * last play index, and numbered Track elements are renamed to ListRoot. Each track fragment is
 * then parsed by parseAlbum when the text contains a qplay source, or by AlbumHandler otherwise.
 * Tracks without a play URI are skipped.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public class CurrentQueueController
{	
	public static SourceCurrentQueueItem parseQueue(String xml)
	{
		SourceCurrentQueueItem source = new SourceCurrentQueueItem();
		
		// 队列名获取
		Pattern pattern = Pattern.compile("<PlayList>\r?\n?<ListName>(.*)</ListName>\r?\n?<ListInfo>", 0x20 | 0x8);
		// Flags 0x20|0x8 are DOTALL and MULTILINE, so the greedy group may span lines up to the
		// last matching close; the loop keeps the last match.
		Matcher matcher1 = pattern.matcher(xml);
		while(matcher1.find()) {
			source.name = matcher1.group(1);
		}
		
		// 队列已播index
		pattern = Pattern.compile("<LastPlayIndex>(.*)</LastPlayIndex>", 0x20 | 0x8);
		matcher1 = pattern.matcher(xml);
		while(matcher1.find()) {
			source.lastPlayIndex = matcher1.group(1);
		}
		
		// '<Track1>…</Track1>' becomes '<ListRoot>…</ListRoot>', so every track can be split on
		// one fixed closing tag.
		xml = xml.replaceAll("<Track[0-9]+>", "<ListRoot>").replaceAll("</Track[0-9]+>", "</ListRoot>");
		
		// 解析曲目列表
		String sContent = "";
		pattern = Pattern.compile("^<Tracks>(.*)</Tracks>$", 0x20 | 0x8);
		matcher1 = pattern.matcher(xml);
		// Checked once for the whole document, so a single qplay source routes every track through
		// parseAlbum.
		boolean isQplay = xml.contains("<Source>qplay");
		while(matcher1.find()) {
			sContent = matcher1.group(1);
			String[] sAry = sContent.split("</ListRoot>");
			for(String s : sAry) {
				if (s.trim().length() > 0) {
					// 解析Album
					if (isQplay) {
						AlbumInfo album = parseAlbum(s+"</ListRoot>");
						if(album == null) {
							continue;
						}
						
						source.tracks.add(album);
					} else {
						AlbumHandler handler = new AlbumHandler(s+"</ListRoot>");
						AlbumInfo album = handler.parse2();
						if(album == null) {
							continue;
						}
						
						if(album.playUri.length() <=0) {
							continue;
						}
						
						source.tracks.add(album);
					}
				}
			}
		}
		
		return source;
	}
	
	public static AlbumInfo parseAlbum(String xmlTrack)
	{
		try {
			AlbumInfo album = null;
			String subxml_metadata = null;
			// Adds UNIX_LINES (0x1); the greedy group runs from the first <Metadata> to the last
			// </Metadata>.
			Pattern pattern = Pattern.compile("<Metadata>\r?\n?(.*)\r?\n?</Metadata>\r?\n?", 0x20 | 0x8 | 0x1);
			Matcher matcher1 = pattern.matcher(xmlTrack);
			if(matcher1.find()) {
				subxml_metadata = matcher1.group(1);
			}
			// Without a Source element, indexOf returns -1 and substring throws, so the catch
			// returns null.
			String subxml_source = xmlTrack.substring(xmlTrack.indexOf("<Source>") + ("<Source>").length(), xmlTrack.indexOf("</Source>"));
			// A track with no Metadata falls through to return null and is dropped by parseQueue.
			if(subxml_metadata != null) {
				subxml_metadata = PlayQueueXmlCreator.XMLUtil.unescapeXml(subxml_metadata);
				album = XmlAlbumInfo.parseQplayAlbumInfo(subxml_metadata);
				album.sourceType = subxml_source;
				if(album == null) {
					return null;
				}
				
				if(album.playUri.length() <=0) {
					return null;
				}
				return album;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
