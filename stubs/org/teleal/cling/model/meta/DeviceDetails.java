// Stands in for the UPnP library's (cling) device details from the description.
package org.teleal.cling.model.meta;

/**
 * Cling groups these under ManufacturerDetails and ModelDetails.
 */
public class DeviceDetails {
	private final String friendlyName;
	private final String manufacturer;
	private final String modelName;
	private final String modelNumber;
	private final String serialNumber;

	public DeviceDetails(String friendlyName, String manufacturer, String modelName, String modelNumber, String serialNumber) {
		this.friendlyName = friendlyName;
		this.manufacturer = manufacturer;
		this.modelName = modelName;
		this.modelNumber = modelNumber;
		this.serialNumber = serialNumber;
	}

	/** The friendly name. */
	public String getFriendlyName() {
		return friendlyName;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
