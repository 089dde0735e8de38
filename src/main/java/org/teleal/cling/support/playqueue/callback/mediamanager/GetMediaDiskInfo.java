/*
 * Action callback bound to the service's GetMediaDiskInfo action, with success and failure
 * handlers that do nothing. The single-argument constructor calls the two-argument one with an
 * unsigned zero, and that constructor looks the action up by name on the given service.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class GetMediaDiskInfo extends ActionCallback {


	public GetMediaDiskInfo(Service service  ) {
		this(new UnsignedIntegerFourBytes(0L),service);
	}




	public GetMediaDiskInfo(UnsignedIntegerFourBytes RecallCreat, Service service) {
		super(new ActionInvocation(service.getAction("GetMediaDiskInfo")));


	}


	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
	                      String defaultMsg) {

				}

	@Override
	public void success(ActionInvocation invocation) {
	}




}
