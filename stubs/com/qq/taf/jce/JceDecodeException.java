// Stand-in for the Tencent TAF/JCE runtime (com.qq.taf.jce): the error thrown on a malformed or
// incomplete JCE stream.
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
