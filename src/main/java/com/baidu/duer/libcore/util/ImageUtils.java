package com.baidu.duer.libcore.util;

public class ImageUtils {
}
