/*
 * Binds SetSongsRecord to Douban: subclasses supply a service and two strings, and the source name
 * passed up is always "Douban".
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.SetSongsRecord;

public abstract class DoubanSetSongsRecord extends SetSongsRecord {

	public DoubanSetSongsRecord(Service paramService, String paramString1,
			String paramString2) {
		super(paramService, "Douban", paramString1, paramString2);
	}
}
