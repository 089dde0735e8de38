/*
 * GetTransportSettings callback that reports its outcome to the listener in its field. Failures go
 * through notifyFailure labelled "GetTransportSettings"; on success the library handling runs
 * first, then the raw output map goes to notifyResult. While the field is null, nothing is
 * reported.
 */
package com.galsaza.service.dlna.avtransport;

import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.support.avtransport.callback.GetTransportSettings;

final class GetTransportSettingsCallback extends GetTransportSettings {
	IDlnaQueryListener listener; 
    
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        SampleDlnaQueryListener.notifyFailure("GetTransportSettings", operation, defaultMsg, listener);
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        
        SampleDlnaQueryListener.notifyResult(invocation.getOutputMap(), listener);
    }
}
