/*
 * Declares an address type and two nested location types, none with fields.
 */
package com.baidu.duer.smartmate.location.bean;

public class LocAddress {

    public static class Location{
    }

    public static class LocDetail{
    }
}
