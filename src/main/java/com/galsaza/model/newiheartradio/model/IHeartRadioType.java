package com.galsaza.model.newiheartradio.model;

/**
 * Id, name and image address for a type entry, each starting as an empty string.
 */
public class IHeartRadioType {
	
	public String id;
	public String name;
	public String imageUrl;
	
	public IHeartRadioType(){
		this.id = "";
		this.name = "";
		this.imageUrl = "";
	}
}
