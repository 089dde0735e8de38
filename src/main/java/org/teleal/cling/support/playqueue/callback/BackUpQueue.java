/*
 * Abstract callback for the BackUpQueue action that sets the QueueContext input from the caller.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class BackUpQueue extends ActionCallback {

    /**
     * Delegates to the invocation constructor first, because super must store the invocation
     * before getActionInvocation can be used.
     */
    public BackUpQueue(Service service, String queueContext) {
        this(new ActionInvocation(service.getAction("BackUpQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);

    }

    public BackUpQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}


}
