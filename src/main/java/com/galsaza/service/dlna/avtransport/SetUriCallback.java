/*
 * SetAVTransportURI callback that forwards its outcome to the listener field. Failures are
 * labelled "SetAVTransportURI" in the exception message, and on success the raw output map is
 * passed on after the library's own handling. While the field is null, both outcomes are dropped.
 */
package com.galsaza.service.dlna.avtransport;

import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;

final class SetUriCallback extends SetAVTransportURI {
	IDlnaQueryListener listener;
    
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        SampleDlnaQueryListener.notifyFailure("SetAVTransportURI", operation, defaultMsg, listener);
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        
        SampleDlnaQueryListener.notifyResult(invocation.getOutputMap(), listener);
    }
}
