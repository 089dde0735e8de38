/*
 * Abstract callback for the SetKeyMapping action; the Service constructor sets the QueueContext
 * input from its argument and keeps the same text in queueContext, and subclasses handle the
 * reply.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetKeyMapping extends ActionCallback {
	public SetKeyMapping(ActionInvocation invocation) {
		super(invocation);
	}

	String queueContext;

	public SetKeyMapping(Service service,String queueContext) {
		this(new ActionInvocation(service.getAction("SetKeyMapping")));
		getActionInvocation().setInput("QueueContext", queueContext);
		this.queueContext=queueContext;
	}


}
