// Stands in for the UPnP library's (cling) control point: searches, runs actions by SOAP over HTTP, starts GENA subscriptions.
package org.teleal.cling.controlpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.transport.impl.HttpSupport;
import org.w3c.dom.Element;

/**
 * In cling ControlPoint is an interface implemented by ControlPointImpl; here it is a class that
 * sends the SOAP requests itself.
 */
public class ControlPoint {
	public static final String SEARCH_ALL = "ssdp:all";
	static final int MX = 3;

	private final UpnpService upnpService;

	public ControlPoint(UpnpService upnpService) {
		this.upnpService = upnpService;
	}

	public UpnpService getUpnpService() {
		return upnpService;
	}

	/** Searches for all devices. */
	public void search() {
		search(new UpnpHeader(SEARCH_ALL));
	}

	/** Searches for the given target. */
	public void search(UpnpHeader searchTarget) {
		final String st = searchTarget == null ? SEARCH_ALL : searchTarget.getString();
		upnpService.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				upnpService.getRouter().search(st, MX);
			}
		});
	}

	/** Runs the action in the background; the callback hears the answer. */
	public void execute(ActionCallback callback) {
		// Cling's execute(ActionCallback) returns a Future; this one returns nothing.
		callback.setControlPoint(this);
		upnpService.getExecutor().execute(callback);
	}

	public void execute(ActionCallbackNotResponse callback) {
		callback.setControlPoint(this);
		upnpService.getExecutor().execute(callback);
	}

	/** Subscribes in the background; the callback hears the events. */
	public void execute(SubscriptionCallback callback) {
		callback.setControlPoint(this);
		upnpService.getExecutor().execute(callback);
	}

	public void shutdown() {
		SubscriptionCallback.endAll();
	}

	/** A failed action: the HTTP status (null when none came) and a message. */
	static class Failure extends Exception {
		final UpnpResponse response;

		Failure(UpnpResponse response, String message) {
			super(message);
			this.response = response;
		}
	}

	/** Sends the invocation as a SOAP request to the service's control URL and fills its outputs. */
	static void invoke(ActionInvocation invocation) throws Failure {
		Action action = invocation == null ? null : invocation.getAction();
		if (action == null) throw new Failure(null, "Error: the service has no such action");
		Service service = action.getService();
		URL control = service == null ? null : service.getControlURL();
		if (control == null) throw new Failure(null, "Error: no control URL for " + action.getName());
		String serviceType = service.getServiceType().toString();

		Map<String, ActionArgumentValue> args = new LinkedHashMap<String, ActionArgumentValue>();
		for (String name : action.getInputNames()) args.put(name, invocation.getInputMap().get(name));
		args.putAll(invocation.getInputMap());
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
				.append("<s:Body><u:").append(action.getName()).append(" xmlns:u=\"").append(serviceType).append("\">");
		for (Map.Entry<String, ActionArgumentValue> e : args.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue().toString();
			body.append('<').append(e.getKey()).append('>').append(HttpSupport.escape(v)).append("</").append(e.getKey()).append('>');
		}
		body.append("</u:").append(action.getName()).append("></s:Body></s:Envelope>");

		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) control.openConnection();
			c.setConnectTimeout(HttpSupport.TIMEOUT_MILLIS);
			c.setReadTimeout(HttpSupport.TIMEOUT_MILLIS);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setUseCaches(false);
			c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			c.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action.getName() + "\"");
			byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
			c.setFixedLengthStreamingMode(b.length);
			OutputStream out = c.getOutputStream();
			out.write(b);
			out.close();
			int code = c.getResponseCode();
			UpnpResponse status = new UpnpResponse(code, c.getResponseMessage());
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			String text = in == null ? "" : new String(HttpSupport.readAll(in), StandardCharsets.UTF_8);
			if (code != 200) {
				throw new Failure(status, faultMessage(text, status));
			}
			Element envelope = HttpSupport.parseXml(text).getDocumentElement();
			Element response = HttpSupport.child(HttpSupport.child(envelope, "Body"), null);
			if (response == null) throw new Failure(status, "Error: empty SOAP body");
			if ("Fault".equals(HttpSupport.localName(response))) throw new Failure(status, faultMessage(text, status));
			List<Element> outs = HttpSupport.children(response, null);
			for (Element o : outs) {
				invocation.setOutput(HttpSupport.localName(o), o.getTextContent());
			}
		} catch (Failure f) {
			throw f;
		} catch (Exception e) {
			throw new Failure(null, "Error: " + e);
		} finally {
			if (c != null) c.disconnect();
		}
	}

	private static String faultMessage(String text, UpnpResponse status) {
		try {
			Element root = HttpSupport.parseXml(text).getDocumentElement();
			Element fault = HttpSupport.child(HttpSupport.child(root, "Body"), "Fault");
			Element error = HttpSupport.child(HttpSupport.child(fault, "detail"), "UPnPError");
			if (error != null) {
				return "Error: " + HttpSupport.childText(error, "errorDescription") + " (" + HttpSupport.childText(error, "errorCode") + ")";
			}
		} catch (Exception e) {
			// not a SOAP fault
		}
		return "Error: " + status.getStatusCode() + " " + status.getStatusMessage();
	}

}
