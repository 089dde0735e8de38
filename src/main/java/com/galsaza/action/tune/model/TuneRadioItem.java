/*
 * Plain data for one directory entry. Every string starts empty rather than null and audioList
 * starts as an empty list, so readers such as the adapter's trim calls need no null checks.
 */
package com.galsaza.action.tune.model;

import java.util.ArrayList;
import java.util.List;

public class TuneRadioItem
{
	public String type = "";
	
	public String text = "";
	
	public String url = "";
	
	public String key = "";
	
	public String guideId = "";
	
	public String image = "";
	
	public List<TuneRadioItem> audioList = new ArrayList<>();
	
	@Override
	public String toString() {
		// Reports only the size of audioList, not the nested entries.
		return "TuneRadioItem [type=" + type + ", text=" + text + ", URL="
				+ url + ", key=" + key + ", guide_id=" + guideId + ", image="
				+ image + " , audioList.size=" + audioList.size()+ " ]";
	}
}
