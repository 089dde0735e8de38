/*
 * Album metadata read from local music, adding to AlbumInfo the track count, artist, genre, year,
 * art path and source; unset text fields default to empty strings and albumSource to "unknown".
 */
package com.galsaza.model.localmusic;

import com.galsaza.model.AlbumInfo;

public class LocalMusicAlbumInfo extends AlbumInfo {

	/**
	 * 该专辑总的曲目
	 */
	public int albumTrackCount = 0;
	/**
	 * 该专辑的艺人
	 */
	public String albumArtist = "";
	/**
	 * 该艺人的流派
	 */
	public String albumGenre = "";
	/**
	 * 该艺人的年份,
	 */
	public int albumYear = 0;
	/**
	 * 该专辑的艺术图片
	 */
	public String albumArtPath = "";
	public String albumSource = "unknown";
}
