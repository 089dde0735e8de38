package org.teleal.cling.support.playqueue.callback.actionqueue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * One iHeartRadio entry of an action queue, filled by IHeartQueueHandler; each field is kept as the text
 * of its element, empty until that element is read.
 */
public class IHeartQueueItem extends SourceItemBase
{
	/**
	 * Fields start as "" rather than null, so any field can be compared or joined before its
	 * element has been read.
	 */
	public String	pressType		= "";
	public String	volume			= "";
	public String	loginUsername	= "";
	public String	stationId		= "";
	public String	groupName		= "";
	public String	srcParent		= "";
	public String	autoGenerate	= "";
	public String	stationLimit	= "";
	public String	markSearch		= "";
	public String	switchPageMode	= "";
	public String	realIndex		= "";
}
