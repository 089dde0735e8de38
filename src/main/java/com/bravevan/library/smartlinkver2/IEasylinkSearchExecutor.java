package com.bravevan.library.smartlinkver2;

/**
 * the interface to invoke altogether easylink header.
 * 
 * 
 */
public interface IEasylinkSearchExecutor {
	/**
	 * only implementation to invoke sending header in user defined way.
	 * 
	 * don't call it yourself.
	 */
	void sendHeader();
}
