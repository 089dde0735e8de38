/*
 * Abstract callback for the DeleteQueue action that sets the QueueName input and defines no result
 * handlers of its own.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class DeleteQueue extends ActionCallback {

    public DeleteQueue(Service service, String queueName) {
        this(new ActionInvocation(service.getAction("DeleteQueue")));
        getActionInvocation().setInput("QueueName", queueName);

    }

    public DeleteQueue(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}




}
