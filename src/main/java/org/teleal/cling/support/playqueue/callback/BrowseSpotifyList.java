/*
 * Abstract callback that builds an invocation of the BrowseSpotifyList action with no inputs set;
 * the service-only constructor passes instance ID 0.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class BrowseSpotifyList extends ActionCallback {
	public BrowseSpotifyList(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("BrowseSpotifyList")));
	}
	public BrowseSpotifyList(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
	}
}
