/*
 * Extends AlbumInfo with track fields and converts between AlbumInfo and this type in both
 * directions. Both converters copy the same ten AlbumInfo fields and set sourceType to "Tidal", so
 * the input's sourceType is never carried over.
 */
package com.galsaza.model.tidal;

import com.galsaza.model.AlbumInfo;

public class TiDalTracksBaseItem extends AlbumInfo {
	public boolean favorite = false;
	public boolean explicit = false;
	public String quality2 = "";
	public boolean playable = false;
	public int trackNumber = 0;
	
	public String artistId = "";
	/**
	 * Kept separately from durationMs further down; neither converter copies either of them.
	 */
	public int durationSeconds = 0;
	public String albumId2  = "";
	public String artistName = "";
	public String coverUrl = "";
	public String trackId = "";
	public String isrc = ""; 
	public String releaseDate = "";
	
	
	public static AlbumInfo toAlbumInfo(TiDalTracksBaseItem item)
	{
		// Returns a plain AlbumInfo, so fields declared in this class, such as trackId or
		// coverUrl, are dropped.
		AlbumInfo ret = new AlbumInfo();
		ret.title = item.title;
		ret.singerId = item.singerId;
		ret.albumId = item.albumId;
		ret.songId = item.songId;
		ret.albumArtUri = item.albumArtUri;
		ret.artist = item.artist;
		ret.playUri = item.playUri;
		ret.album = item.album;
		ret.creator = item.creator;
		ret.sourceType = "Tidal";
		ret.track = item.track;
		
		return ret;
	}
	
	public static TiDalTracksBaseItem fromAlbumInfo(AlbumInfo item)
	{
		// Fields declared in this class keep their defaults in the result: empty strings, zero or
		// false.
		TiDalTracksBaseItem ret = new TiDalTracksBaseItem();
		ret.title = item.title;
		ret.singerId = item.singerId;
		ret.songId = item.songId;
		ret.albumId = item.albumId;
		ret.albumArtUri = item.albumArtUri;
		ret.artist = item.artist;
		ret.playUri = item.playUri;
		ret.album = item.album;
		ret.creator = item.creator;
		ret.sourceType = "Tidal";
		ret.track = item.track;
		
		return ret;
	}

	// fields the Qobuz/Tidal screens and parsers read and write
	public String albumRef = "";
	public String albumTag = "";
	public String albumTitle = "";
	public long artistKey;
	public String artistType = "";
	public String count = "";
	public String createdDate = "";
	public String description = "";
	public long detailId;
	public String detailTitle = "";
	public long durationMs;
	public long id;
	public String imageUrl = "";
	public long itemId;
	public String name = "";
	public String numberOfTracks = "";
	public String originalId = "";
	public long queryId;
	public long requestId;
	public String tag = "";
	public int trackCount;
	public String trackRef = "";
	public String uri = "";
}
