/*
 * Adds four string fields to the base source item, which SpotifyQueueHandler fills; volume starts
 * at 0, the rest empty.
 */
package org.teleal.cling.support.playqueue.callback.actionqueue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class SpotifyQueueItem extends SourceItemBase
{
	public String	volume	= "0";
	public String	presetName	= "";
	public String	presetKey	= "";
	public String	pressType	= "";
}
