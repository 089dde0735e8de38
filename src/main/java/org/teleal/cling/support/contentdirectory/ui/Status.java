package org.teleal.cling.support.contentdirectory.ui;

/**
 * Progress of a ContentDirectory browse, as reported to the browse callback.
 */
public enum Status {
	NO_CONTENT,
	LOADING,
	OK
}
