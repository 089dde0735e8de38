package org.teleal.cling.support.contentdirectory.ui;

/**
 * Names the logger of the content browse callbacks (see ContentBrowseActionCallbackImpl).
 */
public final class ContentBrowseActionCallback {
	/**
	 * Private because the class holds nothing and is never instantiated.
	 */
	private ContentBrowseActionCallback() {
	}
}
