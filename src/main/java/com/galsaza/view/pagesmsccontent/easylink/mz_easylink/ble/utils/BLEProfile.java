/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils;

public final class BLEProfile {

}
