/*
 * Empty interface extending IMcu; it declares no methods of its own.
 */
package com.galsaza.utils.mcu.loogwood;

import com.galsaza.utils.mcu.IMcu;

public interface IMcuLoogwood extends IMcu {
	
}
