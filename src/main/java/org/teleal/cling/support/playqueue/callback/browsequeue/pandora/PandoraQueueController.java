/*
 * Turns one Pandora list entry in XML into a SourceItemPandora by passing the text to
 * PandoraHandler and casting the item it parses.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.pandora;

import org.teleal.cling.support.playqueue.callback.browsequeue.PandoraHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraQueueController {
	public static SourceItemPandora parse(String xml) {
		PandoraHandler handler = new PandoraHandler(xml);
		SourceItemPandora item = (SourceItemPandora) handler.parseItem();
		return item;
	}
}
