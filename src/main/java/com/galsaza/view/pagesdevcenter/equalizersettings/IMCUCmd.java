/*
 * Extends IMcu without adding members; the MCU command thread implements it.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import com.galsaza.utils.mcu.IMcu;

public interface IMCUCmd extends IMcu {
}
