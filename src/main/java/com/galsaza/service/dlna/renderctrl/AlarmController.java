package com.galsaza.service.dlna.renderctrl;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmQueueContextUtils;
import org.teleal.cling.support.renderingcontrol.callback.alarm.DeleteAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.GetAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.SetAlarmQueue;

/**
 * Static wrappers for the alarm actions of the RenderingControl service.
 */
public class AlarmController extends SampleDlnaQueryListener {

	/**
	 * Reads every alarm (an empty AlarmName asks for the whole list); the listener gets
	 * "AlarmContext" as a List of AlarmInfo.
	 */
	public static void getAlarm(Device device, final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getRenderingControlService(device);
			// Without a RenderingControl service the listener gets onError at once, and no action
			// is sent.
			if (service == null) {
				notifyError(new Exception("GetAlarmQueue Error"), listener);
				return;
			}
			executeAction(new GetAlarmQueue(service, "") {
				@Override
				public void success(ActionInvocation invocation) {
					ActionArgumentValue context = invocation.getOutput("AlarmContext");
					// A missing AlarmContext output is passed as "", so parseAlarmQueue never
					// receives null.
					List<AlarmInfo> alarms = AlarmQueueContextUtils.parseAlarmQueue(context == null ? "" : context.toString());
					// The listener still gets a Map, as with the other actions, but this entry
					// holds the parsed List rather than the raw output.
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("AlarmContext", alarms);
					notifyResult(result, listener);
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					// The action name goes with the response so the failure report says which call
					// failed.
					notifyFailure("GetAlarmQueue", operation, defaultMsg, listener);
				}
			});
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Deletes the alarm named alarmName; the listener gets the action's output map or an error.
	 */
	public static void deleteAlarm(Device device, String alarmName, final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getRenderingControlService(device);
			if (service == null) {
				notifyError(new Exception("DeleteAlarmQueue Error"), listener);
				return;
			}
			executeAction(new DeleteAlarmQueue(service, alarmName) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					notifyFailure("DeleteAlarmQueue", operation, defaultMsg, listener);
				}
			});
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Writes alarmInfo to the device's alarm queue; the listener gets the action's output map or
	 * an error.
	 */
	public static void setAlarm(Device device, AlarmInfo alarmInfo, final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getRenderingControlService(device);
			if (service == null) {
				notifyError(new Exception("SetAlarmQueue Error"), listener);
				return;
			}
			executeAction(new SetAlarmQueue(service, alarmInfo) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					notifyFailure("SetAlarmQueue", operation, defaultMsg, listener);
				}
			});
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}
}
