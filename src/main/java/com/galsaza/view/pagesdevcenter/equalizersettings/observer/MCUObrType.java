/*
 * Declares an empty class with no fields or methods.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

public class MCUObrType {
}
