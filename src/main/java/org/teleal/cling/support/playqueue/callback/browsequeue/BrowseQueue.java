package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/*
 * Invokes the BrowseQueue action for a named queue and hands the returned
 * QueueContext to the subclass.
 */
public abstract class BrowseQueue extends ActionCallback {

    protected String queueName;

    /**
     * This constructor sets no queue name, so queueName stays null and onQueueResult receives null as the name.
     */
    public BrowseQueue(ActionInvocation invocation) {
        super(invocation);
    }

    /**
     * The QueueName input is set on the new invocation before anything runs it.
     */
    public BrowseQueue(Service service, String queueName) {
    	this(new ActionInvocation(service.getAction("BrowseQueue")));
        getActionInvocation().setInput("QueueName", queueName);
        this.queueName = queueName;
    }

    public abstract void onQueueResult(String qName, Object context);

    @Override
    public void success(ActionInvocation actionInvocation) {
        try {
            // The output value is passed on unconverted; the subclass decides its type.
            Object qContext = actionInvocation.getOutput("QueueContext").getValue();
            onQueueResult(queueName, qContext);
        } catch (Exception e) {
            // Any exception, including one thrown by the subclass's onQueueResult, is reported as a
            // failure of the call.
            failure(actionInvocation, null, e.toString());
        }
    }
    
    public interface BrowseQueueType {};
}
