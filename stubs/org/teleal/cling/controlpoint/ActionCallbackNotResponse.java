// Stands in for the UPnP library's (vendor cling) action callback for commands whose answer carries no values.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class ActionCallbackNotResponse implements Runnable {
	private final ActionInvocation invocation;
	private ControlPoint controlPoint;

	protected ActionCallbackNotResponse(ActionInvocation invocation) {
		this.invocation = invocation;
	}

	public ActionInvocation a() {
		return invocation;
	}

	public void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	@Override
	public void run() {
		try {
			ControlPoint.invoke(invocation);
		} catch (ControlPoint.Failure f) {
			a(invocation, f.response, f.getMessage());
			return;
		}
		a(invocation);
	}

	public abstract void a(ActionInvocation invocation);

	public abstract void a(ActionInvocation invocation, UpnpResponse response, String defaultMsg);
}
