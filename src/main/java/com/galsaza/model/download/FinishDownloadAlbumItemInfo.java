/*
 * A finished downloaded album: its name, track count and cover URL, added to the base task fields.
 */
package com.galsaza.model.download;

public class FinishDownloadAlbumItemInfo extends BaseDownloadTaskItemInfo{
	
	public String albumName = "";
	/**
	 * 专辑对应的歌曲数量
	 */
	public int trackCount = 0;
	/**
	 * 专辑封面
	 */
	public String coverUrl = "";
	
	
}
