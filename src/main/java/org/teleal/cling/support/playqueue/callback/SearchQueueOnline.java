/*
 * Abstract subclass of the BrowseQueue in the browsequeue subpackage that passes null to that
 * class's constructor.
 */
package org.teleal.cling.support.playqueue.callback;

public abstract class SearchQueueOnline extends org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue {

	protected SearchQueueOnline() {
		super(null);
	}
}
