/*
 * Declares two empty nested classes, CONNECT and CACHE, that have no members.
 */
package com.baidu.duer.net.config;

public class NetConstant {

    public static class CONNECT {
    }

    public static class CACHE {
    }
}
