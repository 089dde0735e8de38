/*
 * Holds a request body as text or as bytes; bytes starts null and content starts empty.
 */
package com.galsaza.model.qobuz;

import java.io.Serializable;

public class QobuzRequestBody implements Serializable {

    public String content = "";// 字符串
    public byte[] bytes;// 字节组
}
