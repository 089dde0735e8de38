/*
 * Holds one section with a title, a position that is -1 until set, and two lists of tracks and
 * main items, both created empty.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TidalWhatsNewMainItem implements Serializable {
	
	public String title = "";
	public int position = -1;
	
	public List<TiDalTracksBaseItem> tracks = new ArrayList<TiDalTracksBaseItem>();
	public List<TiDalMainBaseItem> mainItems = new ArrayList<TiDalMainBaseItem>();
}
