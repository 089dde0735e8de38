/*
 * Empty interface extending IMcu; it declares no methods of its own.
 */
package com.galsaza.utils.mcu.jabees;

import com.galsaza.utils.mcu.IMcu;

public interface IMCUJabees extends IMcu {
	
}
