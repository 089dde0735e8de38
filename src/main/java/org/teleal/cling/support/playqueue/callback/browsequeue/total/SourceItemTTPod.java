package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/**
 * TTPod playlist entry; it has only the common fields, filled by TTPodHandler.
 */
public class SourceItemTTPod extends SourceItemBase {
}
