package com.galsaza.service.dlna.renderctrl;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.renderingcontrol.callback.GetControlDeviceInfo;

/**
 * Static wrappers for RenderingControl actions (volume, mute, device status); each reports to the
 * listener once, through onResult with the action's output map or through onError.
 */
public class RenderingController extends SampleDlnaQueryListener {

	public static void setVolume(long volume, Device device, final IDlnaQueryListener listener) {
		// Any exception while building or sending the invocation goes to onError, the same path as
		// a missing service.
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getRenderingControlService(device);
			if (service == null) {
				notifyError(new Exception("SetVolume Error"), listener);
				return;
			}
			ActionInvocation invocation = new ActionInvocation(service.getAction("SetVolume"));
			// Instance 0 and channel Master address the whole renderer; every hand-built action in
			// this class uses them.
			invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0));
			invocation.setInput("Channel", "Master");
			// A volume outside the unsigned 16-bit range makes UnsignedIntegerTwoBytes throw; the
			// catch below reports it through onError.
			invocation.setInput("DesiredVolume", new UnsignedIntegerTwoBytes(volume));
			executeAction(resultCallback("SetVolume", invocation, listener));
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/** newMute is 1 for muted and 0 for sound on, as the device takes it. */
	public static void setMute(int newMute, Device device, final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getRenderingControlService(device);
			if (service == null) {
				notifyError(new Exception("SetMute Error"), listener);
				return;
			}
			ActionInvocation invocation = new ActionInvocation(service.getAction("SetMute"));
			invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0));
			invocation.setInput("Channel", "Master");
			// Passed as a plain int, not wrapped like the other numeric inputs in this class.
			invocation.setInput("DesiredMute", newMute);
			executeAction(resultCallback("SetMute", invocation, listener));
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/** channel is sent as DesiredChannel, with the values the device reports as CurrentChannel. */
	public static void setChannel(int channel, Device device, final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getRenderingControlService(device);
			if (service == null) {
				notifyError(new Exception("SetChannel Error"), listener);
				return;
			}
			ActionInvocation invocation = new ActionInvocation(service.getAction("SetChannel"));
			invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0));
			invocation.setInput("Channel", "Master");
			// channel goes through the same unsigned 16-bit type as the volume, so a negative
			// channel ends in onError as well.
			invocation.setInput("DesiredChannel", new UnsignedIntegerTwoBytes(channel));
			executeAction(resultCallback("SetChannel", invocation, listener));
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * GetControlDeviceInfo: the listener gets its outputs (MultiType, SlaveMask, Status JSON ...) by
	 * name.
	 */
	public static void getStatus(Device device, final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getRenderingControlService(device);
			if (service == null) {
				notifyError(new Exception("GetControlDeviceInfo Error"), listener);
				return;
			}
			// GetControlDeviceInfo supplies its own action and inputs, so no invocation is built
			// here.
			executeAction(new GetControlDeviceInfo(service) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					notifyFailure("GetControlDeviceInfo", operation, defaultMsg, listener);
				}
			});
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Shared callback for the hand-built actions; func names the action in failure reports.
	 */
	private static ActionCallback resultCallback(final String func, ActionInvocation invocation,
			final IDlnaQueryListener listener) {
		return new ActionCallback(invocation) {
			@Override
			public void success(ActionInvocation invocation) {
				notifyResult(invocation.getOutputMap(), listener);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				notifyFailure(func, operation, defaultMsg, listener);
			}
		};
	}
}
