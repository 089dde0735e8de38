/*
 * Holds a whole play queue: its name, total count and its lists keyed by name in insertion order.
 */
package org.teleal.cling.support.playqueue.callback.model;

import java.util.LinkedHashMap;

public class PlayQueueItem {

	public String name;
	
	public int totalCount = 0;
	
	public LinkedHashMap<String, ListInfoItem> listItems = new LinkedHashMap<String, ListInfoItem>();
}
