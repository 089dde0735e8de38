/*
 * Prepares the AppendTracksInQueueEx action with the QueueContext, Direction and StartIndex
 * inputs, wrapping the two int arguments as unsigned four-byte values. The success and failure
 * handlers are empty, so the call's result is not read.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class AppendTracksInQueueEx extends ActionCallback {

    public AppendTracksInQueueEx(Service service, String queueContext, int startIndex, int direction) {
        this(new UnsignedIntegerFourBytes(0), service, queueContext, startIndex, direction);
    }

    /**
     * Direction and StartIndex are sent as unsigned values, so callers pass non-negative ints; a
     * startIndex of 5 becomes StartIndex 5.
     */
    public AppendTracksInQueueEx(UnsignedIntegerFourBytes instanceId, Service service, String queueContext, int startIndex, int direction) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueueEx")));
        getActionInvocation().setInput("QueueContext", queueContext);
        getActionInvocation().setInput("Direction", new UnsignedIntegerFourBytes(direction));
        getActionInvocation().setInput("StartIndex", new UnsignedIntegerFourBytes(startIndex));
    }
    
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse response,
			String defaultMsg) {
		
	}

	@Override
	public void success(ActionInvocation invocation) {
		
	}

}
