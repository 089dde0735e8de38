/*
 * Plain genre record; the constructor makes every field non-null, with id, count and sort order
 * starting as the text "0".
 */
package com.galsaza.model.newiheartradio;

public class NBaseGenreItem {

	public String genreId;
	public String name;
	public String imageUrl;
	public String count;
	public String sortOrder;
	public String description;
	public boolean selected;

	public NBaseGenreItem(){
		genreId = "0";
		name = "";
		imageUrl = "";
		count = "0";
		sortOrder = "0";
		description = "";
		selected = false;
	}
}
