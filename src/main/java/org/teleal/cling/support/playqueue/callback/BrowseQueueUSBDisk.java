/*
 * Sends the BrowseQueue action with a QueueName input, defaulting to "USBDiskQueue". On success it
 * passes the returned QueueContext output value, together with the stored queue name, to
 * onQueueResult.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class BrowseQueueUSBDisk extends ActionCallback {

	public BrowseQueueUSBDisk(Service service, String queueName) {
		this(new ActionInvocation(service.getAction("BrowseQueue")));
		getActionInvocation().setInput("QueueName", queueName);
		// Assigned after the invocation is built; the ActionInvocation-only constructor leaves it
		// null.
		this.queueName = queueName;
	}
	
	public BrowseQueueUSBDisk(Service service){
		this(service,"USBDiskQueue");
	}
	
	public BrowseQueueUSBDisk(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	abstract public void onQueueResult(String queueName, Object result);

	@Override
	public void success(ActionInvocation invocation) {
		// A missing QueueContext output, or an exception thrown by onQueueResult, goes to failure
		// with a null response and the exception text.
		try {
			Object queueContext = invocation.getOutput("QueueContext").getValue();
			this.onQueueResult(queueName,queueContext);
		} catch (Exception ex) {
			failure(invocation, null, ex.toString());
			return;
		}

	}

	String queueName;
}
