/*
 * Action callback with empty success and failure handlers; its protected constructor passes a null
 * invocation to ActionCallback instead of a service action.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public class DeleteDownloadTask extends ActionCallback {

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
                  String defaultMsg) {

	}

	@Override
	public void success(ActionInvocation invocation) {
	}

	protected DeleteDownloadTask() {
		super(null);
	}

}
