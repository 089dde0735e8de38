/*
 * Declares no constants or methods, so implementing it adds nothing.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public interface SourceNameConstants {
}
