// Stands in for the UPnP library's (cling) DIDL-Lite item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject {
	public Item() {
	}
}
