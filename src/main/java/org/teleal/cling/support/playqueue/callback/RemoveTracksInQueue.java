package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Callback for the RemoveTracksInQueue action: removes the tracks of the named queue from the
 * 1-based index begin to the index num (the range RangStart..RangEnd, both included), as the
 * callers send it: (1, size) clears the queue, (i, i) removes track i.
 */
public abstract class RemoveTracksInQueue extends ActionCallback {

    /**
     * begin and num are 1-based track indexes, and both go out as unsigned four-byte values.
     */
    public RemoveTracksInQueue(Service service, String queueName, int begin, int num) {
        super(new ActionInvocation(service.getAction("RemoveTracksInQueue")));
        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("RangStart", new UnsignedIntegerFourBytes(begin));
        // num is sent as the end of the range, not as a count: (3, 5) removes tracks 3, 4 and 5.
        getActionInvocation().setInput("RangEnd", new UnsignedIntegerFourBytes(num));
    }
}
