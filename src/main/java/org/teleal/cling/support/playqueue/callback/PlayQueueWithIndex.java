/*
 * Prepares the PlayQueueWithIndex action with the QueueName and Index inputs, passing the caller's
 * unsigned index through unchanged. The success and failure handlers are empty even though the
 * class is abstract, so results are seen only in subclasses that override them.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class PlayQueueWithIndex  extends ActionCallback {


    /**
     * Uses instance ID 0 when the caller does not give one.
     */
    public PlayQueueWithIndex(Service service, String queueName, UnsignedIntegerFourBytes index) {
        this(new UnsignedIntegerFourBytes(0), service, queueName, index);
    }

    public PlayQueueWithIndex(UnsignedIntegerFourBytes instanceId, Service service, String queueName, UnsignedIntegerFourBytes index) {
        super(new ActionInvocation(service.getAction("PlayQueueWithIndex")));
        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("Index", index);
    }
	    
	@Override  
	public void failure(ActionInvocation invocation, UpnpResponse response,  
	     String defaultMsg)  
	{  
	}  

	@Override
	public void success(ActionInvocation invocation) {
		
	}



}
