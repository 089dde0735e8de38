/*
 * Spotify preset source item; type, index and status are strings defaulting to "0", "1" and "0",
 * plus a selection flag.
 */
package org.teleal.cling.support.playqueue.callback.spotify;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class PresetItemSpotify extends SourceItemBase {

	public String presetId = "";
	public String presetType = ""+0;
	public String presetIndex = ""+1;
	public String presetStatus = ""+0;
	public boolean selected = false;
}
