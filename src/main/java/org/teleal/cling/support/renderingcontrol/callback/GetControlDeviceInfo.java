/*
 * Abstract callback that builds a GetControlDeviceInfo invocation on the given service and fills
 * its InstanceID input. Subclasses supply the success and failure handling that ActionCallback
 * requires.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetControlDeviceInfo extends ActionCallback {

    private static Logger logger = Logger.getLogger(GetControlDeviceInfo.class.getName());

    /**
     * Delegates with instance ID 0 when the caller does not name an instance.
     */
    public GetControlDeviceInfo(Service service) {
    	this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetControlDeviceInfo(UnsignedIntegerFourBytes instanceId, Service service) {
    	super(new ActionInvocation(service.getAction("GetControlDeviceInfo")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }
}
