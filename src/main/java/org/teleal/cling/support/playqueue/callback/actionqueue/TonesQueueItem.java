package org.teleal.cling.support.playqueue.callback.actionqueue;

/**
 * One alarm tone entry of an action queue, filled by TonesQueueHandler; it has the fields of an
 * IHeartQueueItem.
 */
public class TonesQueueItem extends IHeartQueueItem
{
}
