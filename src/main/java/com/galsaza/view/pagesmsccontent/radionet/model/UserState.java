package com.galsaza.view.pagesmsccontent.radionet.model;

public class UserState {
    /**
     * Login state names held as mutable static strings.
     */
    public static String stateLogin = "login";
    public static String stateLogout = "logout";
    public static String stateLogined = "logined";
    public static String stateContinue = "continue";
}
