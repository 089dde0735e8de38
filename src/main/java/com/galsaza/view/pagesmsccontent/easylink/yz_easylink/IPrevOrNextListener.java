/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

public interface IPrevOrNextListener {
}
