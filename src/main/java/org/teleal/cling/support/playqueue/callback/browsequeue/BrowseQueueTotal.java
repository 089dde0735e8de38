package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * Abstract: only the queue name is fixed here, and the rest is left to a subclass.
 */
public abstract class BrowseQueueTotal extends BrowseQueue {

    /**
     * Always browses the queue named TotalQueue.
     */
    public BrowseQueueTotal(Service service) {
        super(service, "TotalQueue");
    }
}
