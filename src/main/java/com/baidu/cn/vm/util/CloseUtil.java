/*
 * Closes a Closeable and discards any IOException, so cleanup code needs no try block.
 */
package com.baidu.cn.vm.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {
	public static void closeQuietly(Closeable paramCloseable) {
		try {
			paramCloseable.close();
		} catch (IOException localIOException) {
		}
	}
}
