/*
 * Abstract callback for the service's SetAlarmQueue action. It sends one alarm as its AlarmInfo
 * XML, and subclasses handle the outcome.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public abstract class SetAlarmQueue extends ActionCallback {

	/**
	 * Wraps an invocation the caller has already built.
	 */
	public SetAlarmQueue(final ActionInvocation invocation) {
		super(invocation);
	}

	public SetAlarmQueue(Service<Device, Service> service, AlarmInfo info) {
		this(new ActionInvocation(service.getAction("SetAlarmQueue")));
		// toString produces the AlarmInfo XML from toXml, including its EveryDay-to-EveryWeek
		// rewrite.
		getActionInvocation().setInput("AlarmContext", info.toString());
	}

}
