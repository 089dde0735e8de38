/*
 * Builds the XML string that describes a backup play queue: a PlayList root holding a ListName, a
 * ListInfo block of list settings taken from a ListInfoItem, and optionally a Tracks block. Two
 * methods write the document themselves into a StringBuffer. One always emits an empty Tracks
 * element; the other emits one numbered child per song. The remaining methods pass the item and
 * song list straight to a matching PlayQueueXmlCreator factory and return its string. Text values
 * go through nullToEmpty and then escapeXml, and no state is kept between calls.
 */
package org.teleal.cling.support.playqueue.callback.backupqueue;

import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class BackupQueueConstants {
    // Backup queue XML for a radio station; the track list stays empty
	public static String getBackupQueueContextForRadio(ListInfoItem mListItem) {
		LogsUpnpSearchUtil.debug("IHEART_NEW", "getBackupQueueContextForRadio");
		// mListItem must not be null, since every field below reads from it; a null item throws
		// NullPointerException before any XML is returned.
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("<?xml version=\"1.0\" ?>");
		sbuff.append("<PlayList>");
		sbuff.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.name)) + "</ListName>");
		sbuff.append("<ListInfo>");
		// The Radio flag is always written as 0, whatever the item holds.
		sbuff.append("<Radio>0</Radio>");
		sbuff.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.source)) + "</SourceName>");
		// SrcParent repeats mListItem.name, so it always equals the ListName text.
		sbuff.append("<SrcParent>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.name)) + "</SrcParent>");
		sbuff.append("<StationID>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.stationId)) + "</StationID>");
		// Numeric fields such as TrackNumber, Quality and the page counters go in unescaped; the
		// text fields all pass through the same XMLUtil.escapeXml and XmlUtilPlayQueue.nullToEmpty pair.
		sbuff.append("<TrackNumber>" +mListItem.trackNumber + "</TrackNumber>");
		sbuff.append("<SearchUrl>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.searchUrl)) + "</SearchUrl>");
		sbuff.append("<Login_username>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.loginUsername == null ? "" : mListItem.loginUsername)) + "</Login_username>");
		sbuff.append("<Quality>" + mListItem.quality + "</Quality>");
		// CurrentPage is filled from offset and TotalPages from limit; an item with offset 2 and
		// limit 10 yields <CurrentPage>2</CurrentPage><TotalPages>10</TotalPages>.
		sbuff.append("<CurrentPage>" + mListItem.offset + "</CurrentPage>");
		sbuff.append("<TotalPages>" + mListItem.limit + "</TotalPages>");
		sbuff.append("</ListInfo>");
		// This variant takes no song list, so the self-closing Tracks element is written every
		// time.
		sbuff.append("<Tracks/>");
		sbuff.append("</PlayList>");
		return sbuff.toString();
	}
	
	/**
	 * This overload differs from the radio variant only by taking a song list, and it delegates
	 * the whole document to PlayQueueXmlCreator.createBackupQueueXml.
	 */
	public static String getTTPODBackupQueueContext(ListInfoItem mListItem, List<AlbumInfo> songList) {
		LogsUpnpSearchUtil.debug("IHEART_NEW", "getTTPODBackupQueueContext");
		return PlayQueueXmlCreator.createBackupQueueXml(mListItem, songList);
	}
	
	public static String getTFCardBackupQueueContext(ListInfoItem mListItem,
			List<AlbumInfo> songList) {
		LogsUpnpSearchUtil.debug("IHEART_NEW", "getTFCardBackupQueueContext");
		// Although it receives the song list, this method hands it to createEmptyBackupQueueXml,
		// and that factory decides what becomes of the tracks.
		return PlayQueueXmlCreator.createEmptyBackupQueueXml(mListItem, songList);
	}

	// 添加自定义
	public static String getOtherCustomBackupQueueContext(ListInfoItem mListItem,
			List<AlbumInfo> songList) {
		LogsUpnpSearchUtil.debug("IHEART_NEW", "getOtherCustomBackupQueueContext");
		return PlayQueueXmlCreator.createCustomBackupQueueXml(mListItem, songList);
	}

	public static String getQingtingfmBackupQueueContext(ListInfoItem mListItem,
			List<AlbumInfo> songList) {
		LogsUpnpSearchUtil.debug("IHEART_NEW", "getOtherCustomBackupQueueContext");
		return PlayQueueXmlCreator.createQingtingfmBackupQueueXml(mListItem, songList);
	}
	
	public static String getQobuzBackupQueueContext(ListInfoItem mListItem,
			List<AlbumInfo> songList) {
		return PlayQueueXmlCreator.createQobuzBackupQueueXml(mListItem, songList);
	}

	public static String getTidalBackupQueueContext(ListInfoItem mListItem,
			List<AlbumInfo> songList) {
		LogsUpnpSearchUtil.debug("IHEART_NEW", "getTidalBackupQueueContext");
		return PlayQueueXmlCreator.createTidalBackupQueueXml(mListItem, songList);
	}
	
	
	/**
	 * Log tag used only by the method below.
	 */
	private static final String TAG_LOG = "RHAPSODY";
	// Backup queue XML with the full track list and per-track metadata
	public static String getBackupQueueContextRhapsody(ListInfoItem mListItem,
			List<AlbumInfo> songList) {
		LogsUpnpSearchUtil.debug(TAG_LOG, "getBackupQueueContextRhapsody");
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("<?xml version=\"1.0\" ?>");
		sbuff.append("<PlayList>");

		sbuff.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.name)) + "</ListName>");
		sbuff.append("<ListInfo>");
		sbuff.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.source)) + "</SourceName>");
		sbuff.append("<SearchUrl>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.searchUrl)) + "</SearchUrl>");
		sbuff.append("<Login_username>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mListItem.loginUsername == null ? "" : mListItem.loginUsername)) + "</Login_username>");
		sbuff.append("<TrackNumber>" + mListItem.trackNumber + "</TrackNumber>");
		sbuff.append("<Quality>" + mListItem.quality + "</Quality>");
		// Unlike the radio variant, this ListInfo adds UpdateTime and LastPlayIndex, writes
		// SwitchPageMode as a fixed 0, and has no Radio, SrcParent or StationID.
		sbuff.append("<UpdateTime>"+ mListItem.updateTime + "</UpdateTime>");
		sbuff.append("<LastPlayIndex>"+ mListItem.lastPlayIndex + "</LastPlayIndex>");
		sbuff.append("<SwitchPageMode>0</SwitchPageMode>");
		sbuff.append("<CurrentPage>" + mListItem.offset + "</CurrentPage>");
		sbuff.append("<TotalPages>" + mListItem.limit + "</TotalPages>");
		sbuff.append("</ListInfo>");
		// A null or empty song list writes no Tracks element at all, not even an empty one, so
		// PlayList closes right after ListInfo.
		if(songList != null && songList.size() > 0){
			sbuff.append("<Tracks>");
			for (int i = 0; i < songList.size(); i++) {
				AlbumInfo mSongItem = songList.get(i);
				StringBuffer sbuffTmp = new StringBuffer();
				// Child names carry a 1-based index, so three songs produce Track1, Track2 and
				// Track3 in list order; a null entry in the list throws when its playUri is read.
				sbuffTmp.append("<Track" + (i + 1) + ">");
				sbuffTmp.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mSongItem.playUri)) + "</URL>");
				sbuffTmp.append("<Metadata>");
				// If metadata creation throws, the stack trace is printed and Metadata stays
				// empty, but the track is still written and the loop goes on.
				try {
					sbuffTmp.append(XmlAlbumInfo.createRhapsodyMetadata(mSongItem, false));
				} catch (Exception e) {
					e.printStackTrace();
					sbuffTmp.append("");
				}
				sbuffTmp.append("</Metadata>");
				// songId is inserted without escaping, like the numeric list fields.
				sbuffTmp.append("<Id>" + mSongItem.songId + "</Id>");
				sbuffTmp.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(mSongItem.sourceType)) + "</Source>");
				sbuffTmp.append("</Track" + (i + 1) + ">");
				sbuff.append(sbuffTmp.toString());
			}
			sbuff.append("</Tracks>");
		}
		sbuff.append("</PlayList>");
		return sbuff.toString();
	}
	
}
