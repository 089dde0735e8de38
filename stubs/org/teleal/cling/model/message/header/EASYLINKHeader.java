// Stands in for the UPnP library's (vendor cling) search target that asks speakers in setup mode to answer.
package org.teleal.cling.model.message.header;

public class EASYLINKHeader extends UpnpHeader {
	public static final String VALUE = "ssdp:easylink";

	public EASYLINKHeader() {
		super(VALUE);
	}
}
