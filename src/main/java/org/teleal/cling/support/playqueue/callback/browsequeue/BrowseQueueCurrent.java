/*
 * Binds BrowseQueue to the fixed queue name CurrentQueue; subclasses supply onQueueResult.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

public abstract class BrowseQueueCurrent extends BrowseQueue {

    public BrowseQueueCurrent(Service service) {
        super(service, "CurrentQueue");
    }
}
