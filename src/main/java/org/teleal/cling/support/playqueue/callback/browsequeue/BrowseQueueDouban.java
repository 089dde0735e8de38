package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * Abstract: only the queue name is fixed here, and the rest is left to a subclass.
 */
public abstract class BrowseQueueDouban extends BrowseQueue {

    /**
     * Always browses the queue named Douban.
     */
    public BrowseQueueDouban(Service service) {
        super(service, "Douban");
    }
}
