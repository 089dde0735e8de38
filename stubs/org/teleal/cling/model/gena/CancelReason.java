// Stands in for the UPnP library's (cling) reason a GENA subscription ended.
package org.teleal.cling.model.gena;

public enum CancelReason {
	RENEWAL_FAILED,
	DEVICE_WAS_REMOVED,
	UNSUBSCRIBE_FAILED
}
