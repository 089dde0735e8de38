package com.galsaza.view.pagesmsccontent.easylink;

/**
 * Marker interface with no members.
 */
public interface WiFiActionStatusImpl {
}
