/*
 * Holds public mutable float tolerances of plus and minus 1e-7.
 */
package com.baidu.duer.libcore.util;

/**
 * 数字格式化控制
 */
public class NumberFormatUtil {

    public static float EPSILON = 0.0000001f;

    public static float NEGATIVE_EPSILON = -0.0000001f;
}
