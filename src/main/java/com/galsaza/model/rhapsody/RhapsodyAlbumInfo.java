/*
 * Builds AlbumInfo objects from track, playlist, station and album models through four static
 * factories. Each factory fills the title, artist and cover-art URI. Cover URIs are made by
 * formatting a model id into a path under RhapsodyConstants.IMAGES, except for stations, which use
 * their image URL as it is. fromTrack keeps its source in track2, fromStation keeps it in station
 * and fromAlbum keeps it in album2, while fromPlaylists keeps no source.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.model.AlbumInfo;

public class RhapsodyAlbumInfo extends AlbumInfo {

	public String subtitle = "";

	public String genreName = "";

	public String typeName = "";

	public String ownerName = "";

	public Album album2;
	public Tracks track2;
	public Station station;

	public static AlbumInfo fromTrack(Tracks song, String sourceType) {
		RhapsodyAlbumInfo item = new RhapsodyAlbumInfo();

		// song.album and song.artist must both be non-null, because their fields are read here
		// without any check.
		item.albumArtUri = String.format(
				RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1",
				song.album.id);
		item.title = song.title;
		item.artist = song.artist.name;
		item.album = song.album.title;
		// the song id is the part of the track id after the first dot
		int index = song.trackId.indexOf(".");
		String tNew = song.trackId.substring(index + 1);

		item.singerId = 0L;
		// Long.parseLong throws NumberFormatException if the text after the first dot is not
		// numeric. With no dot, indexOf returns -1 and the whole id is used: "x.123" gives 123,
		// and "456" gives 456.
		item.songId = Long.parseLong(tNew);
		item.albumId = 0L;

		// The play URI is built from the same numeric text as songId, so both always name the same
		// song.
		item.playUri = "wiimu_search://" + tNew;

		item.sourceType = sourceType;

		item.albumArtUri = String.format(
				RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1",
				song.album.id);
		item.track2 = song;
		return item;
	}

	public static AlbumInfo fromPlaylists(Playlists item) {
		RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();

		info.albumArtUri = String
				.format(RhapsodyConstants.IMAGES + "/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1",
						item.id);
		info.title = item.name;
		// Playlists supply no artist, so the artist slot is set to the empty string instead of
		// being left at its default.
		info.artist = "";
		return info;
	}

	/**
	 * Requires item.images to be non-null; the station description is shown in the artist slot.
	 */
	public static AlbumInfo fromStation(Station item) {
		RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();

		// item.images must be non-null, or this line throws a NullPointerException.
		info.albumArtUri = item.images.url;
		info.title = item.name;
		info.artist = item.description;
		info.station = item;
		return info;
	}

	public static AlbumInfo fromAlbum(Album item) {
		RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();

		info.albumArtUri = String.format(
				RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1",
				item.id);
		info.title = item.title;
		// The album subtitle, not the artist's name, fills the artist slot.
		info.artist = item.subtitle;
		info.album2 = item;
		return info;
	}
}
