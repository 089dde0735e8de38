/*
 * Rewrites the host and port in album URLs to point at this phone's media server. It also wraps
 * LastPlayedAction for recently played local tracks, with each helper building a new
 * LastPlayedAction for a single call.
 */
package com.galsaza.utils;

import com.galsaza.action.LastPlayedAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.lanvalia.mediaserver.MediaServer;

public class MusicUpdateHelper {
	/**
	 * Host更新 将AlbumInfo.albumArtUri/playUri link中的ip更新
	 * 
	 * @param psource 要更新的列表
	 * @return 传入的列表
	 */
	public static List<AlbumInfo> updateAlbumUrls(List<AlbumInfo> psource) {
		if (psource == null || psource.size() <= 0)
			return psource;
		
		// The IP is read once for all albums. The entries are changed in place, so the returned
		// list is the caller's own list.
		String ip = WifiIPUtil.getLocalIpAddress(WAApplication.instance);
		
		for (AlbumInfo albumInfo : psource) {
			// Albums of other source types keep their URLs.
			if (IPlayQueueTypeImpl.isRemoteLocalType(albumInfo.sourceType)) {  //只解析远程本地曲库地址
				albumInfo.albumArtUri = replaceHostInUrl(ip, albumInfo.albumArtUri);
				albumInfo.playUri = replaceHostInUrl(ip, albumInfo.playUri);
			}
		}
		return psource;
	}
	
	public static String replaceHostInUrl(String ip, String url) {
		if (url != null && url.startsWith("http://")) {
			url = url.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+", ip + ":" + MediaServer.serverPort); //替换ip与端口
			url = url.replaceAll("##:\\d+", ip + ":" + MediaServer.serverPort); //替换##占位符与端口
		}
		
		return url;
	}
	
	/**
	 * 保存本地音乐最近播放
	 * @param info
	 */
	public synchronized static void saveLastPlayed(AlbumInfo info) {
		// synchronized on the class so that two saves cannot overlap; the read and remove helpers
		// below are not synchronized.
		LastPlayedAction lastPlayAction = new LastPlayedAction();
		lastPlayAction.saveLastPlayed(info);
	}
	
    /**
     * 获取本地音乐最近播放的列表
     */
	public static List<AlbumInfo> getLastPlayedList() {
		LastPlayedAction lastPlayAction = new LastPlayedAction();
		return lastPlayAction.getRecentPlayed();
	}
	
	/**
	 * 获取Local  最近播放列表中的数量
	 */
	public static int getLastPlayedCount() {
		LastPlayedAction lastPlayAction = new LastPlayedAction();
		return lastPlayAction.countLastPlayed();
	}
	
	/**
	 * 获取Local  最近播放列表中的最老的一个。如果有这样的话
	 */
	public static AlbumInfo getLastPlayedInfo() {
		LastPlayedAction lastPlayAction = new LastPlayedAction();
		AlbumInfo albumInfo =  lastPlayAction.getOldestPlayed();
		
		return albumInfo;
	}
	
	/**
	 * 删除Local最近播放列表中的指定的一个曲目
	 * @param info
	 */
	public static void removeLastPlayed(AlbumInfo info) {
		LastPlayedAction lastPlayAction = new LastPlayedAction();
		lastPlayAction.removeLastPlayed(info);
	}
}
