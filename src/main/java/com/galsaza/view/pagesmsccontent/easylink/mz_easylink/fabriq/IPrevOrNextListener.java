/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

public interface IPrevOrNextListener {
}
