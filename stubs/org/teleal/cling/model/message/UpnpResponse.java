// Stands in for the UPnP library's (cling) HTTP response status of a failed UPnP operation.
package org.teleal.cling.model.message;

public class UpnpResponse {
	private final int statusCode;
	private final String statusMessage;

	public UpnpResponse(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	@Override
	public String toString() {
		return "(UpnpResponse) " + statusCode + " " + statusMessage;
	}
}
