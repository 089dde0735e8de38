/*
 * A finished downloaded artist: its name, id, album count and cover image URL, added to the base
 * download task fields.
 */
package com.galsaza.model.download;

public class FinishDwonloadArtistItemInfo extends BaseDownloadTaskItemInfo{
	
	public String artistName = "";
	/**
	 * 艺人对应的专辑数量
	 */
	public int albumCount = 0;
	
	public String artistId = "";
	/** 艺人图片 */
	public String coverUrl = "";
	
	
}
