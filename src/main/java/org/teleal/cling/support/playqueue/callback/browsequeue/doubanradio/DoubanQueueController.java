/*
 * Turns one Douban list entry in XML into a SourceItemDouban by passing the text to DoubanHandler
 * and casting the item it parses.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.support.playqueue.callback.browsequeue.DoubanHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class DoubanQueueController {
	public static SourceItemDouban parse(String xml) {
		DoubanHandler handler = new DoubanHandler(xml);
		SourceItemDouban item = (SourceItemDouban) handler.parseItem();
		return item;
	}
}
