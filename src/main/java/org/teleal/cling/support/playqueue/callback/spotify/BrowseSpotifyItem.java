/*
 * Result of a Spotify list browse: a title, a URL and the parsed source items, all empty until
 * filled.
 */
package org.teleal.cling.support.playqueue.callback.spotify;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class BrowseSpotifyItem {

	public String title = "";
	public String url = "";
	public List<SourceItemBase> items = new ArrayList<SourceItemBase>();

}
