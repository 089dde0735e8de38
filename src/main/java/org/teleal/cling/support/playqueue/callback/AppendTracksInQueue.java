/*
 * Prepares the AppendTracksInQueue action with a single QueueContext input taken from the caller.
 * The class is abstract, yet its success and failure handlers are empty, so a subclass that wants
 * the result must override them.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class AppendTracksInQueue extends ActionCallback {

    public AppendTracksInQueue(Service service, String queueContext) {
        this(new UnsignedIntegerFourBytes(0), service, queueContext);
    }

    /**
     * queueContext is set exactly as given, with no check for null or empty text.
     */
    public AppendTracksInQueue(UnsignedIntegerFourBytes instanceId, Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);

    }

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse response,
			String defaultMsg) {
		
	}

	@Override
	public void success(ActionInvocation invocation) {
		
	}

}
