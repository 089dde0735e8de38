// Stands in for the UPnP library's (cling) RenderingControl channel names.
package org.teleal.cling.support.model;

/**
 * Only three of cling's channels; others such as CF are absent here.
 */
public enum Channel {
	Master,
	LF,
	RF
}
