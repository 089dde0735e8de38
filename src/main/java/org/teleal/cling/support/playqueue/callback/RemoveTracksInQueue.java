package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Callback for the RemoveTracksInQueue action: removes num tracks of the named queue, starting at
 * the 1-based index begin (the range RangStart..RangEnd, both included).
 */
public abstract class RemoveTracksInQueue extends ActionCallback {

    public RemoveTracksInQueue(Service service, String queueName, int begin, int num) {
        super(new ActionInvocation(service.b("RemoveTracksInQueue")));
        a().a("QueueName", queueName);
        a().a("RangStart", new UnsignedIntegerFourBytes(begin));
        a().a("RangEnd", new UnsignedIntegerFourBytes(begin + num - 1));
    }
}
