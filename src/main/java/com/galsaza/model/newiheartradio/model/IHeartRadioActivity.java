/*
 * Titled group of playlists; id and title start empty, while the playlists list stays null until
 * assigned.
 */
package com.galsaza.model.newiheartradio.model;

import java.util.List;

public class IHeartRadioActivity {
	public String id;
	public String title;

	public List<IHeartRadioPlaylist> playlists;
	
	public IHeartRadioActivity(){
		this.id = "";
		this.title = "";
	}
}
