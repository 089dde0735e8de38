/*
 * Bundles a list of source items with a label and a description, which start as an empty list and
 * empty strings.
 */
package org.teleal.cling.support.playqueue.callback.actionqueue;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class BrowseActionQueueItem
{
	public List<SourceItemBase>	items		= new ArrayList();
	public String				label		= "";
	public String				description	= "";
}
