/*
 * Declares an empty public class with no fields or methods.
 */
package com.baidu.duer.libcore.util;

public class CameraUtils {
}
