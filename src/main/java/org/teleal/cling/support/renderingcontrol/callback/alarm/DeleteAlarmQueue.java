/*
 * Abstract callback for the service's DeleteAlarmQueue action. The alarm name is sent as the
 * AlarmName input, and subclasses handle the result.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public abstract class DeleteAlarmQueue extends ActionCallback {

    /**
     * Wraps an invocation the caller has already built.
     */
    public DeleteAlarmQueue(final ActionInvocation invocation) {
    	super(invocation);
    }

    /**
     * Builds the DeleteAlarmQueue invocation and then sets its AlarmName input.
     */
    public DeleteAlarmQueue(Service<Device, Service> service, String alarmName) {
    	this(new ActionInvocation(service.getAction("DeleteAlarmQueue")));
        getActionInvocation().setInput("AlarmName", alarmName);
    }
}
