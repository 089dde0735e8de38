/*
 * Declares an empty public class with no fields or methods.
 */
package com.galsaza.action.qobuz;

public class DataUtils {
}
