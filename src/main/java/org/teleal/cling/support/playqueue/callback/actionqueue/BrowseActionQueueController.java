/*
 * Declares no fields or methods; only the implicit default constructor exists.
 */
package org.teleal.cling.support.playqueue.callback.actionqueue;

public class BrowseActionQueueController
{
}
