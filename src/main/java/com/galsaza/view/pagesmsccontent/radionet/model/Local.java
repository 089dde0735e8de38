package com.galsaza.view.pagesmsccontent.radionet.model;

public class Local {
    /**
     * The secondary host is the alternative API domain; both are mutable statics shared app-wide.
     */
    public static String primaryHost = "api.radio.net";
    public static String secondaryHost = "api.radio.de";
    /**
     * Number of entries requested per page.
     */
    public static int pageSize = 11;

    /** Request code of the location permission asked for local stations. */
    public static final int LOCATION_PERMISSION_REQUEST = 1001;
}
