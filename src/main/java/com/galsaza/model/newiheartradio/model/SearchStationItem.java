package com.galsaza.model.newiheartradio.model;

/**
 * Station search result; id, name, description and image address all start as empty strings.
 */
public class SearchStationItem {
	public String stationId;
	public String name;
	public String description;
	public String imageUrl;
	
	public SearchStationItem(){
		this.stationId = "";
		this.name = "";
		this.description = "";
		this.imageUrl = "";
	}
}
