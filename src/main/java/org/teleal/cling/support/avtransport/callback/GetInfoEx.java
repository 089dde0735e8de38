/*
 * Wraps the AVTransport GetInfoEx action in an abstract callback whose invocation carries only the
 * InstanceID input. The success handler is empty, so the action's output is never read here.
 */
package org.teleal.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetInfoEx extends ActionCallback {

    private static Logger log = Logger.getLogger(GetInfoEx.class.getName());

    /**
     * Uses instance ID 0 when the caller does not give one.
     */
    public GetInfoEx(Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetInfoEx(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("GetInfoEx")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }

}
