/*
 * Extends a track item with the playlist it came from and a fromPlaylist flag.
 */
package com.galsaza.model.tidal;

public class TiDalPlaylistsTracksItem extends TiDalTracksBaseItem {
	public String playlistUuid = "";
	public String playlistTitle = "";
	public String playlistImage = "";
	
	public boolean fromPlaylist = false;
}
