/*
 * Extends SourceItemBase with a single sourceKey string, which starts empty rather than null.
 */
package com.galsaza.model.rhapsody;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class NapsterSourceItem extends SourceItemBase {

	
	public String sourceKey = "";
}
