/*
 * One image variant: its URL plus its pixel width and height, both defaulting to 0.
 */
package com.galsaza.model.deezer;

public class DeezerImage {
	public String url = "";
    public int width = 0;
    public int height = 0;

    
}
