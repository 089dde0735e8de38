/*
 * Declares no members, so implementing it requires nothing.
 */
package com.galsaza.utils.mcu;

public interface IMcu {
	
}
