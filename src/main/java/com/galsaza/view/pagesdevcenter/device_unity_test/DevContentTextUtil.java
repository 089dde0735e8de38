/*
 * Declares a class with no fields or methods.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

public class DevContentTextUtil {
}
