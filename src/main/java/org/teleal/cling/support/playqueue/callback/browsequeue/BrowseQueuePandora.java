package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * Abstract: only the queue name is fixed here, and the rest is left to a subclass.
 */
public abstract class BrowseQueuePandora extends BrowseQueue {

    /**
     * Always browses the queue named Pandora.
     */
    public BrowseQueuePandora(Service service) {
        super(service, "Pandora");
    }
}
