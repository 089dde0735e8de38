/*
 * Callback for the service's SetChannel action that sends the instance, a fixed Master channel and
 * the requested channel number. It returns no response data: success only logs at fine level, and
 * failure handling is left to subclasses.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.model.Channel;

public abstract class SetChannel extends ActionCallbackNotResponse {

    private static Logger logger = Logger.getLogger(SetChannel.class.getName());

    /**
     * Delegates with instance ID 0.
     */
    public SetChannel(Service service, int desiredChannel) {
    	this(new UnsignedIntegerFourBytes(0), service, desiredChannel);
    }

    public SetChannel(UnsignedIntegerFourBytes instanceId, Service service, int desiredChannel) {
    	super(new ActionInvocation(service.getAction("SetChannel")));
        getActionInvocation().setInput("InstanceID", instanceId);
        // The Channel input is always Master; the caller's number goes only into DesiredChannel.
        getActionInvocation().setInput("Channel", Channel.Master.toString());
        // The int is wrapped as a two-byte unsigned value, which is the type this argument is sent
        // as.
        getActionInvocation().setInput("DesiredChannel", new UnsignedIntegerTwoBytes(desiredChannel));
    }
    
    @Override
    public void success(ActionInvocation invocation) {
    	logger.fine("Executed successfully");
    }
}
