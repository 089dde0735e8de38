/*
 * Empty interface extending IMcu; it declares no methods of its own.
 */
package com.galsaza.utils.mcu.youzhuan;

import com.galsaza.utils.mcu.IMcu;

public interface IMCUYouZhuan extends IMcu {

}
