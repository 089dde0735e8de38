/*
 * Holds one browse item with its id, flags, image fields and has markers. copy builds a new item
 * by assigning fields one at a time.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;

public class TiDalMainBaseItem implements Serializable {
	public String id = "";
	public long durationMs = 0;
	public int count = 0;
	public String title = "";
	public boolean explicit = false;
	public boolean playable = false;
	public boolean streamable = false;
	public boolean favorite = false;
	public boolean downloaded = false;
	public String imageUrl = "";
	public String subtitle = "";
	public boolean selected = false;
	
	
	/**
	 * The copy keeps the favorite flag of the source item.
	 */
	public static TiDalMainBaseItem copy(TiDalMainBaseItem item){
		// item must be non-null. artistId, hasArtists, hasVideos and image are not copied, so the
		// new item keeps their defaults: empty strings and false.
		TiDalMainBaseItem newItem  = new TiDalMainBaseItem();
		newItem.id = item.id;
		newItem.durationMs = item.durationMs;
		newItem.count = item.count;
		newItem.title = item.title;
		newItem.explicit = item.explicit;
		newItem.playable = item.playable;
		newItem.streamable = item.streamable;
		newItem.favorite = item.favorite;
		newItem.downloaded = item.downloaded;
		newItem.imageUrl = item.imageUrl;
		newItem.subtitle = item.subtitle;
		newItem.selected = item.selected;
		newItem.hasPlaylists = item.hasPlaylists;
		newItem.hasAlbums = item.hasAlbums;
		newItem.hasTracks = item.hasTracks;
		return newItem;
	}

	// fields the Qobuz/Tidal screens and parsers read and write
	public String artistId = "";
	/**
	 * These has flags have no initializer, so they start as false.
	 */
	public boolean hasAlbums;
	public boolean hasArtists;
	public boolean hasPlaylists;
	public boolean hasTracks;
	public boolean hasVideos;
	public String image = "";
}
