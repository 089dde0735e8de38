/*
 * Abstract callback for the service's GetAlarmQueue action. The alarm name is sent as the
 * AlarmName input, and subclasses read the returned queue.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public abstract class GetAlarmQueue extends ActionCallback {

    /**
     * Wraps an invocation the caller has already built.
     */
    public GetAlarmQueue(final ActionInvocation invocation) {
    	super(invocation);
    }

    /**
     * Builds the GetAlarmQueue invocation and then sets its AlarmName input.
     */
    public GetAlarmQueue(Service<Device, Service> service, String alarmName) {
    	this(new ActionInvocation(service.getAction("GetAlarmQueue")));
        getActionInvocation().setInput("AlarmName", alarmName);
    }

}
