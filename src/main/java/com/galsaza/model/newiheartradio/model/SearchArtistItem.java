package com.galsaza.model.newiheartradio.model;

/**
 * Artist search result of id, name and image address, each starting as an empty string.
 */
public class SearchArtistItem {
	public String artistId;
	public String name;
	public String imageUrl;
	
	public SearchArtistItem(){
		this.artistId = "";
		this.name = "";
		this.imageUrl = "";
	}
}
