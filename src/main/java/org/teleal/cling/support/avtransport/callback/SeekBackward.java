/*
 * Builds an invocation of the service's SeekBackward action with the InstanceID input and wraps it
 * in an ActionCallbackNotResponse. The success and failure handlers are both empty, so the outcome
 * of the call is discarded.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class SeekBackward extends ActionCallbackNotResponse {

    /**
     * Uses instance ID 0 when the caller does not give one.
     */
    public SeekBackward(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public SeekBackward(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("SeekBackward")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse response,
			String defaultMsg) {
		
	}

	@Override
	public void success(ActionInvocation invocation) {
		
	}
}
