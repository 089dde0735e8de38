/*
 * Holds the result of an asynchronous request as a message and code fixed at construction, plus a
 * tag that callers may set afterwards.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/**
 *通用的异步请求回调状态
 */

public class MCUCmdCallbackStatus {
	
	private String message = "";

	private int code = 0;

	public String tag = "";
	
	public MCUCmdCallbackStatus(String expMessage, int expCode) {
		message = expMessage;
		code = expCode;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getCode() {
		return code;
	}

	public String getTag() {
		return tag;
	}
	
	public void setTag(String t) {
		tag = t;
	}

}
