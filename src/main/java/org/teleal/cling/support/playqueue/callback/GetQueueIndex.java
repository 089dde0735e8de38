/*
 * Concrete callback for the GetQueueIndex action that sets only the QueueName input. Its success
 * and failure handlers are empty, so the returned index is never read here.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class GetQueueIndex extends ActionCallback {

    /**
     * Uses instance ID 0 when the caller does not give one.
     */
    public GetQueueIndex(Service service, String queueName) {
        this(new UnsignedIntegerFourBytes(0), service, queueName);
    }

    public GetQueueIndex(UnsignedIntegerFourBytes instanceId, Service service, String queueName) {
        super(new ActionInvocation(service.getAction("GetQueueIndex")));
        getActionInvocation().setInput("QueueName", queueName);
    }
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse response,
			String defaultMsg) {
	}

	@Override
	public void success(ActionInvocation invocation) {
	}

}
