package com.galsaza.model.newiheartradio.model;

import java.util.List;

/**
 * Titled list of stations; title starts empty, while stations stays null until assigned.
 */
public class IHeartRadioPlaylist {
	
	public String title;
	
	public List<IHeartRadioStation> stations;
	
	public IHeartRadioPlaylist(){
		this.title = "";
	}
}
