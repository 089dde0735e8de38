/*
 * Describes one play queue list: name, source, search URL, play position, track count, paging
 * window and display text. Fields are public and set directly by the XML handlers; only remark
 * goes through accessors.
 */
package org.teleal.cling.support.playqueue.callback.model;

public class ListInfoItem {
    public String name = "";
    public String source = "";
    public String searchUrl = "";
	public int quality = 0;
	public long updateTime = 0;
	/**
	 * Defaults to 1, while the current-queue handler stores 0 when this value fails to parse.
	 */
	public int lastPlayIndex = 1;
	public int trackNumber = 0;
	public String groupName = "";
	
	private String remark = "";
	
	public int offset = 0;
	public int limit = 0;

	public String imageUrl = "";
	public String description = "";
	/** StationID and Login_username of the list, written into the queue XML. */
	public String stationId = "";
	public String loginUsername = "";

	public ListInfoItem() {
	
	}
	
	/**
	 * Sets only name, source and search URL; every other field keeps its declared default.
	 */
	public ListInfoItem(final String name, final String source, final String searchUrl) {
		this.name = name;
		this.source = source;
		this.searchUrl = searchUrl;
	}
	
	@Override
	public String toString() {
		// Leaves out remark, offset, limit, image, description, station and login fields.
		return "ListInfoItem [Name=" + name + ", Source=" + source
				+ ", SearchUrl=" + searchUrl + ", Quality=" + quality
				+ ", UpdateTime=" + updateTime + ", LastPlayIndex="
				+ lastPlayIndex + ", TrackNumber=" + trackNumber
				+ ", GroupName=" + groupName + "]";
	}
	
	public void setOffsetAndLimit(int offset, int limit){
		this.offset = offset;
		this.limit = limit;
	}
	
	public void setRemark(String text){
		this.remark = text;
	}
	
	public String getRemark(){
		return this.remark;
	}

}
