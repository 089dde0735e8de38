/*
 * Plain record of a client instance id, a duration and error figures, all kept as strings; each
 * starts as "0" except duration, which starts empty.
 */
package com.galsaza.model.newiheartradio;

public class NIHRClientItem {

	public String clientInstanceId;
	public String duration;
	public String errors;
	public String firstError;

	public NIHRClientItem(){
		this.clientInstanceId = "0";
		this.duration = "";
		this.errors = "0";
		this.firstError = "0";
	}

	@Override
	public String toString() {
		return "IHRClientItem ["
				+ "clientInstanceId="
				+ this.clientInstanceId
				+ ", duration="
				+ this.duration
				+ ", errors="
				+ this.errors
				+ ", firstError="
				+ this.firstError
				+ "]";
	}
}
