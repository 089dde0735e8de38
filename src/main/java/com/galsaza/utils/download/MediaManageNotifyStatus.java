/*
 * Mutable holder of one media item's notification fields, all public; strings default to empty
 * rather than null, type to TYPE_UNKOWN, progress to -1 and lastUpdate to 0.
 */
package com.galsaza.utils.download;

public class MediaManageNotifyStatus {
	
	public MediaManageIDEnum type = MediaManageIDEnum.TYPE_UNKOWN;
	public String title = "";
	public String artist = "";
	public int progress =-1;
	public String url = "";
	public String localPath = "";
	public String errorMessage = "";
	public long lastUpdate=0;

}
