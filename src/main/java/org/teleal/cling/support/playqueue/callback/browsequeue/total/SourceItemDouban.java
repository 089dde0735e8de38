/*
 * Extends the base list entry with Douban account, station, paging and listening-count fields, all
 * kept as strings that default to "0" or empty. Its toString reports the base descriptive fields
 * except picUrl, together with every public Douban field.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemDouban extends SourceItemBase {
	public String loginUsername = "";
	public String loginPassword = "";
	public String autoGenerate = "0";
	public String stationLimit = "0";
	public String markSearch = "0";
	public String stationId = "0";
	public String description = "";
	public String groupName = "";
	public String collected = "";
	/**
	 * Unlike the paging counts, this defaults to an empty string rather than "0".
	 */
	public String maxTrackNumber = "";

	/**
	 * These counts are strings, so they must be parsed before any arithmetic.
	 */
	public String currentPage = "0";
	public String totalPages = "0";
	public String tracks = "0";
	public String icon = "";
	public String userId = "0";
	public String likeNum = "0";
	public String bannedNum = "0";
	public String playedNum = "0";
	public String proStatus = "";
	public String proExpireDate = "";

	private static String TRUE_FLAG = "true";
	private static String FALSE_FLAG = "false";
	private static String DISABLED_FLAG = "disabled";
	private static String COLLECT_ACTION = "collect";
	private static String UNCOLLECT_ACTION = "uncollect";

	@Override
	public String toString() {
		return "SourceItemDouban [Name="
				+ name
				+ ", Source="
				+ source
				+ ", SearchUrl="
				+ searchUrl
				+ ", Quality="
				+ quality
				+ ", UpdateTime="
				+ updateTime
				+ ", LastPlayIndex="
				+ lastPlayIndex
				+ ", TrackNumber="
				+ trackNumber
				+ ", Login_username="
				+ loginUsername
				+ ", Login_password="
				+ loginPassword
				+ ", StationID="
				+ stationId
				+ ", StationLimit="
				+ stationLimit
				+ ", AutoGenerate="
				+ autoGenerate
				+ ", MarkSearch="
				+ markSearch
				+ ", icon="
				+ icon
				+ ", userID="
				+ userId
				+ ", likeNum="
				+ likeNum
				+ ", bannedNum="
				+ bannedNum
				+ ", playedNum="
				+ playedNum
				+ ", proStatus="
				+ proStatus
				+ ", proExprieDate="
				+ proExpireDate
				+ ", tracks="
				+ tracks
				+ ", Description="
				+ description
				+ ", Group_name="
				+ groupName
				+ ", Collected="
				+ collected
				+ ", TotalPages="
				+ totalPages
				+ ", CurrentPage="
				+ currentPage
				+ ", MaxTrackNumber=" + maxTrackNumber + "]";
	}

	/**
	 * True only when markSearch, once trimmed, is exactly "1". For example, " 1 " gives true,
	 * while null, "0" or "true" give false.
	 */
	public boolean isMarkSearch() {
		return markSearch != null && markSearch.trim().equals("1") ? true
				: false;
	}
}
