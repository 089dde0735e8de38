package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

/**
 * Marker interface with no methods.
 */
public interface IPrevOrNextListener {
}
