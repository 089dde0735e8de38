package com.galsaza.model.newiheartradio.model;

/**
 * Podcast search result; show id, title, author and image address all start as empty strings.
 */
public class SearchPodcastItem {
	
	public String showId;
	public String title;
	public String author;
	public String imageUrl;
	
	public SearchPodcastItem(){
		this.showId = "";
		this.title = "";
		this.author = "";
		this.imageUrl = "";
	}
}
