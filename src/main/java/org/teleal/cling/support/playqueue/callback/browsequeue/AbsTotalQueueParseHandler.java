package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base for a total-queue document; a subclass fills sourceItem while parsing.
 */
public abstract class AbsTotalQueueParseHandler extends DefaultHandler {

    /**
     * Queue name passed in by the constructor.
     */
    protected String queueName;

    /**
     * Stays null until a subclass constructor assigns the item to be filled.
     */
    protected  SourceItemBase sourceItem=null;

    public AbsTotalQueueParseHandler(String qName){
        this.queueName=qName;
    }
}
