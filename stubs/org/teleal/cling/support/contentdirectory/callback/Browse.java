// Stands in for the UPnP library's (cling) ContentDirectory Browse callback: runs Browse and reads the DIDL-Lite result.
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.contentdirectory.ui.Status;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

public abstract class Browse extends ActionCallback {

	public Browse(Service service, String objectId, BrowseFlag flag, String filter, long firstResult, Long maxResults,
			SortCriterion... orderBy) {
		// A null service leaves the inputs unset here; cling's Browse throws.
		super(service == null ? null : new ActionInvocation(service.getAction("Browse")));
		if (getActionInvocation() == null) return;
		getActionInvocation().setInput("ObjectID", objectId);
		getActionInvocation().setInput("BrowseFlag", String.valueOf(flag));
		getActionInvocation().setInput("Filter", filter);
		getActionInvocation().setInput("StartingIndex", new UnsignedIntegerFourBytes(firstResult));
		// Null maxResults sends 0 here; cling sends 999.
		getActionInvocation().setInput("RequestedCount", new UnsignedIntegerFourBytes(maxResults == null ? 0 : maxResults));
		StringBuilder sb = new StringBuilder();
		if (orderBy != null) {
			for (SortCriterion c : orderBy) {
				if (c == null) continue;
				if (sb.length() > 0) sb.append(',');
				sb.append(c);
			}
		}
		getActionInvocation().setInput("SortCriteria", sb.toString());
	}

	@Override
	public void run() {
		updateStatus(Status.LOADING);
		super.run();
	}

	@Override
	public void success(ActionInvocation invocation) {
		ActionArgumentValue result = invocation.getOutput("Result");
		DIDLContent didl;
		try {
			didl = new DIDLParser().parse(result == null ? null : result.toString());
		} catch (Exception e) {
			failure(invocation, null, "Can't parse DIDL XML response: " + e);
			return;
		}
		received(invocation, didl);
		updateStatus(didl.getContainers().isEmpty() && didl.getItems().isEmpty() ? Status.NO_CONTENT : Status.OK);
	}

	/** The browsed children. */
	public abstract void received(ActionInvocation invocation, DIDLContent didl);

	public abstract void updateStatus(Status status);
}
