/*
 * AlbumInfo with extra Douban song, station and like fields; toString prints only these three, not
 * the inherited ones.
 */
package com.galsaza.model;

public class DoubanAlbumInfo extends AlbumInfo
{
	public String songId2 = "";
	public String stationId = "";
	public String songLike = "";

	@Override
	public String toString()
	{
		return "DoubanAlbumInfo [SongID=" + songId2 + ", StationID=" + stationId + ", Songlike=" + songLike + "]";
	}

}
