/*
 * Extends the base list entry with Pandora proxy, login, station and mark-search fields. Its
 * toString reports these along with the base descriptive fields except picUrl.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemPandora extends SourceItemBase {

	public String httpProxy = "";
	public String loginUsername = "";
	public String loginPassword = "";
	public String stationId = "0";
	public String markSearch = "0";

	/**
	 * Same rule as the Douban entry: true only when markSearch equals "1" after trimming, and
	 * false for null.
	 */
	public boolean isMarkSearch() {
		return markSearch != null && markSearch.trim().equals("1") ? true
				: false;
	}

	@Override
	public String toString() {
		return "SourceItemPandora [Name=" + name + ", Source=" + source
				+ ", SearchUrl=" + searchUrl + ", Quality=" + quality
				+ ", UpdateTime=" + updateTime + ", LastPlayIndex="
				+ lastPlayIndex + ", TrackNumber=" + trackNumber
				+ ", Http_proxy=" + httpProxy + ", Login_username="
				+ loginUsername + ", Login_password=" + loginPassword
				+ ", StationID=" + stationId + ", MarkSearch=" + markSearch
				+ "]";
	}
}
