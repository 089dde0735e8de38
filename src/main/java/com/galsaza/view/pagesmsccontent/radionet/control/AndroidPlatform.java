/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

public class AndroidPlatform {
}
