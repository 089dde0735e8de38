/*
 * Declares an empty public class with no fields or methods.
 */
package org.teleal.cling.support.playqueue.callback;

public class PlayQueueXmlParser {
}
