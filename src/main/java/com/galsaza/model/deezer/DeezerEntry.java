/*
 * One node of a Deezer listing, which may nest child entries, an album, an artist and images. The
 * selected field holds UI state only.
 */
package com.galsaza.model.deezer;

import java.util.List;

public class DeezerEntry {
	public String key;
	public String title = "";
	public String summary = "";
    public DeezerContent content = null;
    public List<DeezerEntry> children = null;
    public List<DeezerImage> images = null;
    public List<DeezerEntry> items = null;
    public DeezerEntry album = null;
    public DeezerEntry artist = null;
    public int duration = 0;
    public String kind = "";
    
    public int count = 0;
    public int total = 0;//专辑中曲目的数量
    public String bio = "";//艺术家简介
    public String releaseDate = "";//专辑发行日期
    public List<DeezerEntry> tracks = null;//一张专辑可能会有多个曲目
    public List<Option> options = null;
    
    // UI status
    public boolean selected = false;
    
    /**
     * Returns the first image URL that contains 500x500. It returns an empty string if no image
     * matches or the list is null or empty.
     */
    public static String pickCoverUrl(List<DeezerImage> images) {
		if (images == null || images.size() == 0)
			return "";
		for(int i=0; i < images.size(); i++){
			String url = images.get(i).url;
			if(url.contains("500x500"))
				return images.get(i).url;
		}
		return "";
	}
}
