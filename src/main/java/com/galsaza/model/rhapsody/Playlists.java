/*
 * Holds one playlist's public fields together with its artists, genres and tags; counts, dates and
 * play totals are kept as strings.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class Playlists {

	public String id;
	public String name;
    public String curator;
    public String link;
    public String imageUrl;
    public String trackCount;
    public String updatedDate;
    public String ownerName;
    public String description;
    public String created;
    public String primaryGenreId;
    public String totalPlays;
    public String numberOfFollowers;
    
    public List<Artist> artists;
    public List<Genre> genres;
    public List<Tag> tags;
    
    
    /**
     * The paging token is stored exactly as setPageToken receives it and stays null until that
     * setter is first called.
     */
    private String pageToken;
	
	public String getPageToken(){
        return pageToken;
    }
	
	public void setPageToken(String nextPage){
        pageToken=nextPage;
    }
}
