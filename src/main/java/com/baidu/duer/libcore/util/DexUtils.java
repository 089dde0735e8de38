package com.baidu.duer.libcore.util;

/**
 * Dex工具类
 */
public class DexUtils {

}
