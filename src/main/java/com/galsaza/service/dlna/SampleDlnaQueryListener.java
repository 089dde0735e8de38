/*
 * Static helpers that turn UPnP action outcomes into listener calls and submit action callbacks to
 * the application's shared control point. notifyFailure builds an IllegalStateException and routes
 * it through notifyError. The notify methods skip a null listener, so callers may pass null.
 */
package com.galsaza.service.dlna;

import com.galsaza.app.WAApplication;

import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class SampleDlnaQueryListener {

	public static void notifyFailure(String func, UpnpResponse operation, String defaultMsg, IDlnaQueryListener listener) {
		String operationDesc = operation == null ? "" : operation.toString();
		String msg = defaultMsg == null ? "" : defaultMsg;
				
		// Null parts are replaced before joining, so a null label, a null response and the message
		// "timeout" give "none-func failure ---->,timeout".
		func = func == null ? "none-func" : func;
		Throwable t = new IllegalStateException(func + " failure ---->" + operationDesc + "," + msg);
		
		notifyError(t, listener);
	}
	
	public static void notifyError(Throwable error, IDlnaQueryListener listener) {
		if(listener != null) {
			listener.onError(error);
		}
	}
	
	public static void notifyResult(Map result, IDlnaQueryListener listener) {
		if(listener != null) {
			listener.onResult(result);
		}
	}
	
	public static void executeAction(ActionCallback callback) {
		WAApplication.instance.upnpService.getControlPoint().execute(callback);
	}
	
	public static void executeAction(ActionCallbackNotResponse response) {
		WAApplication.instance.upnpService.getControlPoint().execute(response);
	}
}
