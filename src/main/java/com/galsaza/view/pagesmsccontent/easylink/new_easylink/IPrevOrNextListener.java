package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

/**
 * Declares no methods; implementers take on no obligations from it.
 */
public interface IPrevOrNextListener {
}
