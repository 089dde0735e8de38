// Stands in for the UPnP library's (cling) action callback: runs one action and hears its answer.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class ActionCallback implements Runnable {
	private final ActionInvocation invocation;
	private ControlPoint controlPoint;

	protected ActionCallback(ActionInvocation invocation) {
		this.invocation = invocation;
	}

	public ActionInvocation getActionInvocation() {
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
			// This runs without a control point, unlike cling, which throws for a remote service.
			ControlPoint.invoke(invocation);
		} catch (ControlPoint.Failure f) {
			failure(invocation, f.response, f.getMessage());
			return;
		}
		success(invocation);
	}

	/** The action succeeded; the invocation holds its outputs. */
	public abstract void success(ActionInvocation invocation);

	/** The action failed; the response is null when no HTTP answer came. */
	public abstract void failure(ActionInvocation invocation, UpnpResponse response, String defaultMsg);

	@Override
	public String toString() {
		return "(ActionCallback) " + invocation;
	}
}
