/*
 * Abstract callback for the ReplaceQueue action that sets the QueueContext input from the caller
 * and defines no result handlers of its own.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class ReplaceQueue extends ActionCallback {

    public ReplaceQueue(Service service, String queueContext) {
        this(new ActionInvocation(service.getAction("ReplaceQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }

    public ReplaceQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}






}
