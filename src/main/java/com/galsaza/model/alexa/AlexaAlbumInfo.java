/*
 * AlbumInfo plus an index, which stays -1 until set, and extra text.
 */
package com.galsaza.model.alexa;

import com.galsaza.model.AlbumInfo;

public class AlexaAlbumInfo extends AlbumInfo{
	public int index=-1;
	public String extra = "";
	
}
