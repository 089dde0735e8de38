package com.galsaza.view.pagesmsccontent.easylink;

public class CONSTANTS {
    /**
     * Timeouts are in milliseconds (30000 is 30 s, 40000 is 40 s); both are mutable statics, so
     * any writer changes them for every reader.
     */
    public static long SHORT_TIMEOUT = 30000;
    public static long LONG_TIMEOUT = 40000;
}
